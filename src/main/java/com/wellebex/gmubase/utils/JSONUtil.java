package com.wellebex.gmubase.utils;

import org.json.JSONObject;

/**
 * JSON 取值工具
 */
public class JSONUtil {
    /** The value as text, or null when the key is absent or null. */
    public static String toString(JSONObject json, String key) {
        if (json == null || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    /** The value as text, or "" when the key is absent or null. */
    public static String optString(JSONObject json, String key) {
        String value = toString(json, key);
        return value == null ? "" : value;
    }
}
