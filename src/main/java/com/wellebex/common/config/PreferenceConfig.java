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

    /** A boolean preference; false when it is not set. */
    public boolean getBoolean(String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }
}
