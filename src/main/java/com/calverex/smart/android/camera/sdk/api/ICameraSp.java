/*
 * Typed get and put pairs under string keys for booleans, ints, longs and strings; each getter
 * takes a fallback value, and clear works on the whole store.
 */
package com.calverex.smart.android.camera.sdk.api;

/**
 * The camera SDK's key-value store.
 */
public interface ICameraSp {
    void clear();

    boolean getBoolean(String key, boolean defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    String getString(String key, String defaultValue);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putString(String key, String value);
}
