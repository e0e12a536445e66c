// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core.common.util;

import java.nio.charset.StandardCharsets;

import org.springframework.util.StringUtils;

public class URLEncodeUtils {

    /**
     * Decodes every percent escape as UTF-8; a plus sign stays a plus sign.
     */
    public static String decodeUtf8(String encoded) {
        return StringUtils.uriDecode(encoded, StandardCharsets.UTF_8);
    }
}
