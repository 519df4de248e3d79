/*
 * Keeps app configuration in a local SQLite database. Settings are stored per key and brand as
 * JSON text, together with the class name needed to rebuild them. Configuration versions,
 * including the default brand, live in a name-to-integer table. Reads go through two synchronized
 * maps that remember both hits and misses, and every write also updates them, so the maps must be
 * cleared whenever rows change behind them. Bulk loads open one transaction with a start method,
 * then issue add or update calls, and commit with finishBulkDbInsertions.
 */
package com.solbetor.finder.utils.persistance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.solbetor.finder.utils.LogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The configuration store: a settings table (key, brand, value as JSON text with its class name)
 * and a versions table (configuration name, version), with an in-memory cache of the reads.
 */
public class DbWrapper {

    private static final String TAG = "DbWrapper";
    private static final String DATABASE_NAME = "configurations.db";
    private static final int DATABASE_VERSION = 1;

    private static final String SETTINGS_TABLE = "settings";
    private static final String VERSIONS_TABLE = "versions";
    private static final String COLUMN_KEY = "setting_key";
    private static final String COLUMN_BRAND = "brand";
    private static final String COLUMN_VALUE = "value";
    private static final String COLUMN_CLASS = "class_name";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_VERSION = "version";

    private static final String DEFAULT_BRAND_KEY = "DefaultBrand";
    private static final String[] CONFIGURATION_KEYS = {"Strings", "Styles", "Settings", "Fonts", "ExternalSettings", "SlideStyles"};
    /**
     * Marker kept in the settings cache for a lookup that found no row or an unreadable value, so
     * the miss is remembered. A plain null could not be told apart from an absent key by get.
     */
    private static final Object NO_VALUE = new Object();

    private final DatabaseHelper helper;
    private final Gson gson = new Gson();
    /**
     * Keys are "brandId|key"; for example, brand 3 and key "Colors" give "3|Colors".
     */
    private final Map<String, Object> settingsCache = Collections.synchronizedMap(new HashMap<String, Object>());
    private final Map<String, Integer> versionsCache = Collections.synchronizedMap(new HashMap<String, Integer>());
    /**
     * The database holding the open bulk transaction, or null when none is open.
     */
    private SQLiteDatabase bulkDatabase;

    public DbWrapper(Context context) {
        helper = new DatabaseHelper(context);
    }

    // Settings

    public Object getSetting(String key, int brandId) {
        String cacheKey = brandId + "|" + key;
        Object cached = settingsCache.get(cacheKey);
        // Null means the key was never looked up. The marker means it was looked up and found
        // empty, which maps back to null without querying again.
        if (cached != null) {
            return cached == NO_VALUE ? null : cached;
        }
        Object value = null;
        Cursor cursor = getDatabase().query(SETTINGS_TABLE, new String[]{COLUMN_VALUE, COLUMN_CLASS},
                COLUMN_KEY + " = ? AND " + COLUMN_BRAND + " = ?", new String[]{key, String.valueOf(brandId)},
                null, null, null);
        try {
            if (cursor.moveToFirst()) {
                value = fromJson(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        settingsCache.put(cacheKey, value == null ? NO_VALUE : value);
        return value;
    }

    public void addSettingInBulk(String key, int brandId, Object value) {
        ContentValues values = toContentValues(value);
        values.put(COLUMN_KEY, key);
        values.put(COLUMN_BRAND, brandId);
        // Replaces any row with the same key and brand, which together are the table's primary
        // key.
        getDatabase().insertWithOnConflict(SETTINGS_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        settingsCache.put(brandId + "|" + key, value);
    }

    public void updateSettingInBulk(String key, int brandId, Object value) {
        // Only the value and class columns are set; the key and brand select the row.
        getDatabase().update(SETTINGS_TABLE, toContentValues(value), COLUMN_KEY + " = ? AND " + COLUMN_BRAND + " = ?",
                new String[]{key, String.valueOf(brandId)});
        settingsCache.put(brandId + "|" + key, value);
    }

    public boolean isSettingsTableEmpty() {
        return DatabaseUtils.queryNumEntries(getDatabase(), SETTINGS_TABLE) == 0;
    }

    /**
     * Fills a fresh store: every configuration starts at version 0, so the next init asks the
     * server for all of it and version reads are never null.
     */
    public void populateDbs() {
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        try {
            // Every version row except the default brand's is dropped, so the brand choice
            // survives the reset. Deleting first also keeps the plain inserts below from hitting
            // the primary key.
            database.delete(VERSIONS_TABLE, COLUMN_NAME + " != ?", new String[]{DEFAULT_BRAND_KEY});
            for (String name : CONFIGURATION_KEYS) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_NAME, name);
                values.put(COLUMN_VERSION, 0);
                database.insert(VERSIONS_TABLE, null, values);
            }
            // Without this mark, endTransaction rolls back both the delete and the inserts.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // Otherwise, cached versions from before the reset would hide the new zeros.
        clearInMemoryCache();
    }

    /**
     * Deletes every setting and version.
     */
    public void clearAll() {
        SQLiteDatabase database = getDatabase();
        database.delete(SETTINGS_TABLE, null, null);
        database.delete(VERSIONS_TABLE, null, null);
        clearInMemoryCache();
    }

    public void clearInMemoryCache() {
        settingsCache.clear();
        versionsCache.clear();
    }

    // Versions

    public Integer getVersion(String name) {
        // This uses containsKey rather than a null check, because a missing version is cached as
        // null and must not trigger another query.
        if (versionsCache.containsKey(name)) {
            return versionsCache.get(name);
        }
        Integer version = null;
        Cursor cursor = getDatabase().query(VERSIONS_TABLE, new String[]{COLUMN_VERSION}, COLUMN_NAME + " = ?",
                new String[]{name}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                version = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        versionsCache.put(name, version);
        return version;
    }

    public void addVersion(String name, int version) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_VERSION, version);
        getDatabase().insertWithOnConflict(VERSIONS_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        versionsCache.put(name, version);
    }

    public void updateVersion(String name, int version) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_VERSION, version);
        // update returns the number of rows changed. Zero means the name has no row yet, so it is
        // inserted instead.
        int rows = getDatabase().update(VERSIONS_TABLE, values, COLUMN_NAME + " = ?", new String[]{name});
        if (rows == 0) {
            addVersion(name, version);
        }
        versionsCache.put(name, version);
    }

    public Integer getDefaultBrand() {
        // The default brand is stored in the versions table under a reserved name, so it is read
        // and cached like a version.
        return getVersion(DEFAULT_BRAND_KEY);
    }

    public void updateDefaultBrand(int brand) {
        updateVersion(DEFAULT_BRAND_KEY, brand);
    }

    // Bulk writes: one transaction from start to finish

    public void startVersionsDbInsertions() {
        startBulk();
    }

    public void startSettingsDbInsertions() {
        startBulk();
    }

    public void finishBulkDbInsertions() {
        if (bulkDatabase != null) {
            // Marking success before ending commits every write made since the start call.
            bulkDatabase.setTransactionSuccessful();
            bulkDatabase.endTransaction();
            bulkDatabase = null;
        }
    }

    private void startBulk() {
        // Any bulk transaction still open is committed first, so a new start never nests inside
        // it.
        finishBulkDbInsertions();
        bulkDatabase = getDatabase();
        bulkDatabase.beginTransaction();
    }

    private SQLiteDatabase getDatabase() {
        // SQLiteOpenHelper opens the database and creates the tables on first use, and returns the
        // open database on later calls.
        return helper.getWritableDatabase();
    }

    private ContentValues toContentValues(Object value) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_VALUE, gson.toJson(value));
        // The value must not be null, since its runtime class name is read so that fromJson can
        // rebuild the same type.
        values.put(COLUMN_CLASS, value.getClass().getName());
        return values;
    }

    private Object fromJson(String json, String className) {
        try {
            // A class that cannot be found, or JSON that does not fit it, is logged and read as
            // null, which getSetting then caches as a miss.
            return gson.fromJson(json, Class.forName(className));
        } catch (Exception e) {
            LogUtils.e(TAG, "Could not read a " + className + " setting", e);
            return null;
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Key and brand together form the primary key, which the replace-on-conflict insert
            // relies on.
            db.execSQL("CREATE TABLE " + SETTINGS_TABLE + " (" + COLUMN_KEY + " TEXT NOT NULL, " + COLUMN_BRAND
                    + " INTEGER NOT NULL, " + COLUMN_VALUE + " TEXT, " + COLUMN_CLASS + " TEXT, PRIMARY KEY ("
                    + COLUMN_KEY + ", " + COLUMN_BRAND + "))");
            db.execSQL("CREATE TABLE " + VERSIONS_TABLE + " (" + COLUMN_NAME + " TEXT PRIMARY KEY, " + COLUMN_VERSION
                    + " INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade discards all stored configuration and recreates empty tables.
            db.execSQL("DROP TABLE IF EXISTS " + SETTINGS_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + VERSIONS_TABLE);
            onCreate(db);
        }
    }
}
