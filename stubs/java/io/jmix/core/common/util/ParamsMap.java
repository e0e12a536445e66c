// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParamsMap {

    /**
     * A map of the two pairs in the given order; values may be null.
     */
    public static Map<String, Object> of(String key1, Object value1, String key2, Object value2) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key1, value1);
        map.put(key2, value2);
        return map;
    }
}
