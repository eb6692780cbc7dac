/*
 * Each call fetches the app's SharedPreferences file by name through Utils.getApp(), so that
 * library must already hold the application. Writes use apply, which updates memory at once and
 * saves to disk later. Reads return null for unset keys.
 */
package com.calverex.smart.android.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/**
 * The SDK's string settings, kept in one SharedPreferences file of the app.
 */
public final class PreferencesUtil {
    private static final String NAME = "thing_sdk_preferences";

    private PreferencesUtil() {
    }

    private static SharedPreferences preferences() {
        return Utils.getApp().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void set(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return preferences().getString(key, null);
    }

    /**
     * False when the key is unset.
     */
    public static boolean getBoolean(String key) {
        // Only a stored "true", in any letter case, gives true; any other text gives false.
        return Boolean.parseBoolean(preferences().getString(key, null));
    }

    public static void remove(String key) {
        preferences().edit().remove(key).apply();
    }
}
