package com.rentalin.app.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences with buffered writes. Puts and removes collect in one Editor and reach the
 * file only on apply(); clearBuffers() throws the pending edits away. Doubles are kept as the
 * long of their bits. All methods lock this object, so several threads may use one instance.
 */
public class SafeSharedPreferences {

    private final SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    public SafeSharedPreferences(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor editor() {
        if (mEditor == null) {
            mEditor = mPreferences.edit();
        }
        return mEditor;
    }

    /**
     * Drops the pending edits and removes every stored value at once.
     */
    public synchronized void clear() {
        mEditor = null;
        mPreferences.edit().clear().apply();
    }

    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public synchronized double getDouble(String key, double defaultValue) {
        return Double.longBitsToDouble(mPreferences.getLong(key, Double.doubleToRawLongBits(defaultValue)));
    }

    public synchronized float getFloat(String key, float defaultValue) {
        return mPreferences.getFloat(key, defaultValue);
    }

    public synchronized int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public synchronized long getLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    public synchronized String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public synchronized void put(String key, boolean value) {
        editor().putBoolean(key, value);
    }

    public synchronized void put(String key, double value) {
        editor().putLong(key, Double.doubleToRawLongBits(value));
    }

    public synchronized void put(String key, float value) {
        editor().putFloat(key, value);
    }

    public synchronized void put(String key, int value) {
        editor().putInt(key, value);
    }

    public synchronized void put(String key, long value) {
        editor().putLong(key, value);
    }

    public synchronized void put(String key, String value) {
        editor().putString(key, value);
    }

    public synchronized void remove(String key) {
        editor().remove(key);
    }

    /**
     * Writes the pending edits, if any, and starts a fresh buffer.
     */
    public synchronized void apply() {
        if (mEditor != null) {
            mEditor.apply();
            mEditor = null;
        }
    }

    /**
     * Forgets the pending edits without writing them.
     */
    public synchronized void clearBuffers() {
        mEditor = null;
    }
}
