/*
 * Opens the SQLite file hsdata.db at schema version 1 through one shared instance, rebuilt only
 * when a different application context arrives. onCreate makes both tables when the file is first
 * opened. Config rows are keyed by a unique name. Version rows have no key, so they are looked up
 * and updated by version plus device_type. Reads give the first matching value or null, and writes
 * go through ContentValues.
 */
package com.wellebex.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the user's stored values (config: name, value, remark) and the version
 * records of the app's parts (version: version, key, device_type, update_url, is_use_install).
 */
public class DBUtils extends SQLiteOpenHelper {
    private static final String NAME = "hsdata.db";
    private static DBUtils instance;
    private final Context appContext;

    private DBUtils(Context appContext) {
        super(appContext, NAME, null, 1);
        this.appContext = appContext;
    }

    public static synchronized DBUtils getInstance(Context context) {
        // Compares against the application context, so calls from different activities of one app
        // share the instance.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new DBUtils(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE config (name TEXT PRIMARY KEY, value TEXT, remark TEXT)");
        db.execSQL("CREATE TABLE version (version INTEGER, key TEXT, device_type TEXT, update_url TEXT, is_use_install TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The database's name. */
    public String getDbName() {
        return NAME;
    }

    /** The stored value of the name, or null. */
    public String getConfigValue(String name) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT value FROM config WHERE name = ?", new String[]{name})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * A second insert for a stored name breaks the primary key; SQLiteDatabase.insert then returns
     * -1 and keeps the old row, so stored names need updateConfig.
     */
    public void insertConfig(String name, String value, String remark) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("value", value);
        cv.put("remark", remark);
        getWritableDatabase().insert("config", null, cv);
    }

    /**
     * Touches only the row with this name; for a name not stored yet nothing changes, so
     * insertConfig must come first.
     */
    public void updateConfig(String name, String value, String remark) {
        ContentValues cv = new ContentValues();
        cv.put("value", value);
        cv.put("remark", remark);
        getWritableDatabase().update("config", cv, "name = ?", new String[]{name});
    }

    /** The update URL of the version record, or null when there is none. */
    public String getUpdateUrl(String table, int version, String deviceType) {
        try (Cursor c = getReadableDatabase().query(table, new String[]{"update_url"}, "version = ? AND device_type = ?",
                new String[]{String.valueOf(version), deviceType}, null, null, null)) {
            // String.valueOf turns a stored null URL into the text "null", so a null result only
            // means no row matched.
            return c.moveToFirst() ? String.valueOf(c.getString(0)) : null;
        }
    }

    /**
     * Version rows are not unique, so inserting twice for one version and device type leaves two
     * rows, and updateVersion then changes both.
     */
    public void insertVersion(String table, int version, String key, String deviceType, String updateUrl, String isUseInstall) {
        getWritableDatabase().insert(table, null, versionValues(version, key, deviceType, updateUrl, isUseInstall));
    }

    public void updateVersion(String table, int version, String key, String deviceType, String updateUrl, String isUseInstall) {
        getWritableDatabase().update(table, versionValues(version, key, deviceType, updateUrl, isUseInstall),
                "version = ? AND device_type = ?", new String[]{String.valueOf(version), deviceType});
    }

    private static ContentValues versionValues(int version, String key, String deviceType, String updateUrl, String isUseInstall) {
        ContentValues cv = new ContentValues();
        cv.put("version", version);
        cv.put("key", key);
        cv.put("device_type", deviceType);
        cv.put("update_url", updateUrl);
        cv.put("is_use_install", isUseInstall);
        return cv;
    }
}
