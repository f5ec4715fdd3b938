package com.wellebex.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The trade system's settings that the trade server handed over, kept in their own store.
 */
public class TradeSysConfig {
    private final SharedPreferences store;
    private final Map<String, String> values = new HashMap<String, String>();

    public TradeSysConfig(Context context) {
        store = context.getSharedPreferences("trade_sys_config", Context.MODE_PRIVATE);
    }

    /** Reads the stored settings. */
    public TradeSysConfig load() {
        values.clear();
        for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return this;
    }

    /** Forgets the stored settings. */
    public void clear() {
        store.edit().clear().apply();
        values.clear();
    }
}
