// Stand-in for the Weex SDK's environment (not served): keeps the custom options handed to JS.
package com.taobao.weex;

import java.util.LinkedHashMap;
import java.util.Map;

public class WXEnvironment {

    private static final Map<String, String> customOptions = new LinkedHashMap<>();

    public static void addCustomOptions(String key, String value) {
        customOptions.put(key, value);
    }

    public static Map<String, String> getCustomOptions() {
        return customOptions;
    }
}
