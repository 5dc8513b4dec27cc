/*
 * Wraps SafeSharedPreferences as typed key-value storage with defaults of false, zero or the empty
 * string. Each single put or remove on HashStorage stages the change and applies it at once.
 * Buffer works on the same SafeSharedPreferences to stage several changes and apply them together
 * with one call. Because both share one object, a HashStorage put or remove also applies anything
 * a Buffer has staged but not yet applied.
 */
package com.rentalin.app.app;

import android.content.Context;

public class HashStorage {

    private SafeSharedPreferences mSafeSharedPreferences;

    public HashStorage(Context context, String name) {
        this(new SafeSharedPreferences(context, name));
    }

    /**
     * Takes an existing SafeSharedPreferences; the public constructor builds one from the context
     * and name.
     */
    HashStorage(SafeSharedPreferences safeSharedPreferences) {
        mSafeSharedPreferences = safeSharedPreferences;
    }

    /**
     * Unlike put and remove, no apply call follows this clear.
     */
    public void clear() {
        mSafeSharedPreferences.clear();
    }

    public boolean getBoolean(String key) {
        return mSafeSharedPreferences.getBoolean(key, false);
    }
    public boolean getBoolean(String key, boolean defaultValue) {
        return mSafeSharedPreferences.getBoolean(key, defaultValue);
    }

    public double getDouble(String key) {
        return mSafeSharedPreferences.getDouble(key, 0.0);
    }
    public double getDouble(String key, double defaultValue) {
        return mSafeSharedPreferences.getDouble(key, defaultValue);
    }

    public float getFloat(String key) {
        return mSafeSharedPreferences.getFloat(key, 0f);
    }
    public float getFloat(String key, float defaultValue) {
        return mSafeSharedPreferences.getFloat(key, defaultValue);
    }

    public int getInt(String key) {
        return mSafeSharedPreferences.getInt(key, 0);
    }
    public int getInt(String key, int defaultValue) {
        return mSafeSharedPreferences.getInt(key, defaultValue);
    }

    public long getLong(String key) {
        return mSafeSharedPreferences.getLong(key, 0L);
    }
    public long getLong(String key, long defaultValue) {
        return mSafeSharedPreferences.getLong(key, defaultValue);
    }

    /**
     * No overload with a caller-chosen default; a missing key yields the empty string.
     */
    public String getString(String key) {
        return mSafeSharedPreferences.getString(key, "");
    }

    /**
     * Each single put is followed by apply, so five puts mean five applies; buffer() batches them
     * into one.
     */
    public void put(String key, boolean value) {
        mSafeSharedPreferences.put(key, value);
        mSafeSharedPreferences.apply();
    }

    public void put(String key, double value) {
        mSafeSharedPreferences.put(key, value);
        mSafeSharedPreferences.apply();
    }

    public void put(String key, float value) {
        mSafeSharedPreferences.put(key, value);
        mSafeSharedPreferences.apply();
    }

    public void put(String key, int value) {
        mSafeSharedPreferences.put(key, value);
        mSafeSharedPreferences.apply();
    }

    public void put(String key, long value) {
        mSafeSharedPreferences.put(key, value);
        mSafeSharedPreferences.apply();
    }

    public void put(String key, String value) {
        mSafeSharedPreferences.put(key, value);
        mSafeSharedPreferences.apply();
    }

    public void remove(String key) {
        mSafeSharedPreferences.remove(key);
        mSafeSharedPreferences.apply();
    }

    public Buffer buffer() {
        return new Buffer();
    }

    /**
     * Non-static inner class bound to its HashStorage; each put and remove returns this for
     * chaining, and nothing is applied until apply is called.
     */
    public class Buffer {

        public void apply() {
            mSafeSharedPreferences.apply();
        }

        public Buffer put(String key, boolean value) {
            mSafeSharedPreferences.put(key, value);
            return this;
        }

        public Buffer put(String key, double value) {
            mSafeSharedPreferences.put(key, value);
            return this;
        }

        public Buffer put(String key, float value) {
            mSafeSharedPreferences.put(key, value);
            return this;
        }

        public Buffer put(String key, int value) {
            mSafeSharedPreferences.put(key, value);
            return this;
        }

        public Buffer put(String key, long value) {
            mSafeSharedPreferences.put(key, value);
            return this;
        }

        public Buffer put(String key, String value) {
            mSafeSharedPreferences.put(key, value);
            return this;
        }

        public Buffer remove(String key) {
            mSafeSharedPreferences.remove(key);
            return this;
        }

        /**
         * Calls clearBuffers rather than the clear used by HashStorage.clear, and applies nothing.
         */
        public void clear() {
            mSafeSharedPreferences.clearBuffers();
        }
    }
}
