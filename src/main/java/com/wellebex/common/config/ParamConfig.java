package com.wellebex.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The settings file (assets/settings.properties), with the values the app changes while it runs
 * laid over it.
 */
public class ParamConfig {
    private final Context context;
    private final SharedPreferences changed;
    private Properties settings;

    ParamConfig(Context context) {
        this.context = context;
        this.changed = context.getSharedPreferences("param_config", Context.MODE_PRIVATE);
        reload();
    }

    /** Reads a key=value file of the app's assets. */
    public static Properties loadAssetProperties(Context context, String name) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(name)) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
        return properties;
    }

    /** The value of the key, or null when neither the app nor the settings file has it. */
    public String getConfig(String key) {
        String value = changed.getString(key, null);
        return value != null ? value : settings.getProperty(key);
    }

    public String getString(String key) {
        return getConfig(key);
    }

    public boolean getBoolean(String key) {
        return "true".equals(getConfig(key));
    }

    /** The number of the key, or -1 when it is missing or not a number. */
    public int getInt(String key) {
        try {
            return Integer.parseInt(getConfig(key).trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Changes a value while the app runs; it is kept across restarts. */
    public void setConfig(String key, String value) {
        changed.edit().putString(key, value).apply();
    }

    /** Writes every value of the settings file, as the app has it now, through the editor. */
    public void writeAll(SharedPreferences.Editor editor) {
        for (String key : settings.stringPropertyNames()) {
            editor.putString(key, getConfig(key));
        }
        editor.apply();
    }

    /** Drops the values changed while the app ran: the settings file's values hold again. */
    public void clearChanges() {
        changed.edit().clear().apply();
    }

    /** Reads the settings file again. */
    public void reload() {
        settings = loadAssetProperties(context, "settings.properties");
    }
}
