/*
 * Wraps one SharedPreferences file. Each getter reads the whole map from getAll and converts the
 * stored value itself, so a value kept as one type can be read as another. Each put or remove is a
 * single edit saved with apply.
 */
package com.yf.gattlib.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings kept in one SharedPreferences file, each put written at once. Numbers are
 * read back whatever width they were stored with, so a value put as a long can be read as an int.
 */
public class PreferencesWrapper {

    private final SharedPreferences preferences;

    public PreferencesWrapper(Context context, String name) {
        this(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public PreferencesWrapper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    public String getString(String key, String defValue) {
        // Any stored value is turned into text, so an int 5 comes back as "5"; only a missing key
        // gives the default.
        Object value = preferences.getAll().get(key);
        return value == null ? defValue : String.valueOf(value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        Object value = preferences.getAll().get(key);
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    public int getInt(String key, int defValue) {
        Object value = preferences.getAll().get(key);
        // Any stored number is narrowed: a long 4294967301 read here gives 5, and a float 2.7
        // gives 2.
        return value instanceof Number ? ((Number) value).intValue() : defValue;
    }

    public long getLong(String key, long defValue) {
        Object value = preferences.getAll().get(key);
        return value instanceof Number ? ((Number) value).longValue() : defValue;
    }

    public void putString(String key, String value) {
        // apply updates the in-memory copy at once and writes the file in the background.
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
