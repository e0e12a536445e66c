package io.jmix.webdav.tools;

import io.jmix.webdav.WebdavProperties;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.stereotype.Component;

/**
 * HTTP digest authentication values.
 */
@Component("webdav_DigestAuthUtils")
public class DigestAuthUtils {

    protected WebdavProperties webdavProperties;

    public DigestAuthUtils(WebdavProperties webdavProperties) {
        this.webdavProperties = webdavProperties;
    }

    /**
     * The A1 hash: MD5 hex of {@code username:realm:password}.
     */
    public String encodePasswordInA1Format(String username, String password) {
        return DigestUtils.md5Hex(username + ":" + webdavProperties.getRealm() + ":" + password);
    }
}
