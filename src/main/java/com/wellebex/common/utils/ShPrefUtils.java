/*
 * Writes strings to the private sh_pref file; getInstance makes a new wrapper on every call, and
 * commit writes before returning, blocking the calling thread.
 */
package com.wellebex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own shared-preferences file (sh_pref).
 */
public class ShPrefUtils {
    private final SharedPreferences preferences;

    private ShPrefUtils(Context context) {
        preferences = context.getSharedPreferences("sh_pref", Context.MODE_PRIVATE);
    }

    public static ShPrefUtils getInstance(Context context) {
        return new ShPrefUtils(context);
    }

    /** Stores a value. */
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
