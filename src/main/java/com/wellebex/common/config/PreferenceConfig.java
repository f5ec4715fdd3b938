package com.wellebex.common.config;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's default shared preferences (what the settings screen writes).
 */
public class PreferenceConfig {
    private final Context context;

    PreferenceConfig(Context context) {
        this.context = context;
    }

    /** A boolean preference, or a text one that reads "true". */
    public boolean getBoolean(String key) {
        Object value = PreferenceManager.getDefaultSharedPreferences(context).getAll().get(key);
        return value instanceof Boolean ? (Boolean) value : "true".equals(value);
    }
}
