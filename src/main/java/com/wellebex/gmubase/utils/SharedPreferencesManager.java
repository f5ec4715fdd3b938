/*
 * Stores framework values in the app's private "gmu_preferences" file. Static methods reach it
 * through HybridCore's application context for single strings and longs; instances open the same
 * file from a given context and store a map of lists as one JSON text. All writes use apply, so
 * they return before the disk write finishes.
 */
package com.wellebex.gmubase.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellebex.gmubase.manager.HybridCore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * GMU 框架的本地存储，保存在应用的 gmu_preferences 中
 */
public class SharedPreferencesManager {
    static final String NAME = "gmu_preferences";
    private final SharedPreferences mPreferences;

    public SharedPreferencesManager(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences preferences() {
        return HybridCore.getInstance().getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** "" when nothing is saved under the key. */
    public static String getStringPreferenceSaveValue(String key) {
        return preferences().getString(key, "");
    }

    public static long getLongPreferenceSaveValue(String key) {
        return preferences().getLong(key, 0L);
    }

    /** A null value removes the key. */
    public static void setPreferenceValue(String key, String value) {
        if (value == null) {
            preferences().edit().remove(key).apply();
        } else {
            preferences().edit().putString(key, value).apply();
        }
    }

    public static void setPreferenceValue(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    /** The map saved under the key, as JSON; an empty map when none is saved or it can't be read. */
    public HashMap<String, List> getListMapDataFromSharePreference(String key) {
        HashMap<String, List> map = new HashMap<>();
        try {
            // A missing key reads as "{}", giving an empty map; e.g. {"app_1.0":["a","b"]} yields
            // key "app_1.0" mapped to [a, b].
            JSONObject json = new JSONObject(mPreferences.getString(key, "{}"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                // A member that is not an array still gets an entry, with an empty list.
                JSONArray array = json.optJSONArray(name);
                List<Object> list = new ArrayList<>();
                for (int i = 0; array != null && i < array.length(); i++) {
                    list.add(array.opt(i));
                }
                map.put(name, list);
            }
        } catch (JSONException e) {
            LogUtils.e("SharedPreferencesManager", "getListMapDataFromSharePreference " + key + ": " + e.getMessage());
        }
        return map;
    }

    public void saveListMapDataToSharePreference(String key, HashMap<String, List> map) {
        JSONObject json = new JSONObject();
        try {
            for (String name : map.keySet()) {
                // Each list becomes a JSON array; a null name makes put throw, and the entries
                // converted before it are still written below.
                json.put(name, new JSONArray(map.get(name)));
            }
        } catch (JSONException e) {
            LogUtils.e("SharedPreferencesManager", "saveListMapDataToSharePreference " + key + ": " + e.getMessage());
        }
        mPreferences.edit().putString(key, json.toString()).apply();
    }
}
