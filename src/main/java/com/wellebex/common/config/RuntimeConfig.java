package com.wellebex.common.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Values set while the app runs (user, flags, profile), kept across restarts in a store; a key
 * never set reads the settings file's value.
 */
public class RuntimeConfig {
    private final SharedPreferences store;
    private final ParamConfig defaults;
    private final Map<String, String> values = new HashMap<String, String>();

    RuntimeConfig(Context context, ParamConfig defaults) {
        this.store = context.getSharedPreferences("runtime_config", Context.MODE_PRIVATE);
        this.defaults = defaults;
        for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public String getString(String key) {
        String value = values.get(key);
        return value != null ? value : defaults.getConfig(key);
    }

    public void setConfig(String key, String value) {
        values.put(key, value);
        store.edit().putString(key, value).apply();
    }

    /** The device's disk id: made once, then kept. */
    public String getDiskSerialId() {
        String id = values.get("disk_serial_id");
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            setConfig("disk_serial_id", id);
        }
        return id;
    }

    public String getCpuInfo() {
        return Build.HARDWARE + "," + Build.SUPPORTED_ABIS[0];
    }

    public boolean getBoolean(String key) {
        return "true".equals(getString(key));
    }

    /** Empties the store; the values in memory stay until getValues() is cleared. */
    public void clearStore() {
        store.edit().clear().apply();
    }

    /** The values in memory. */
    public Map<String, String> getValues() {
        return values;
    }

    /** Writes the values in memory to the store. */
    public void saveValues() {
        SharedPreferences.Editor editor = store.edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    /** Ends the trading session. */
    public void endSession() {
        HsConfiguration.getInstance().getSessionManager().setCurrentSession(null);
    }

    /** Whether the app is activated (registered). */
    public boolean isRegistered() {
        return getBoolean("is_registed");
    }

    /** The text scale the user chose, else the system's. */
    public float getTextSizeScale() {
        String scale = getString("text_size_scale");
        return scale != null ? Float.parseFloat(scale) : Resources.getSystem().getDisplayMetrics().scaledDensity;
    }
}
