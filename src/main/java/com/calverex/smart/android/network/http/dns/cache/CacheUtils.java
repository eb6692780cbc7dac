package com.calverex.smart.android.network.http.dns.cache;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * The DNS layer's string cache (per host, the address to prefer), kept in one SharedPreferences
 * file of the app.
 */
public final class CacheUtils {
    private static final String NAME = "thing_dns_cache";

    /**
     * Private so the class is never instantiated; all access goes through the static methods.
     */
    private CacheUtils() {
    }

    public static String getString(String key, String defaultValue) {
        // Opens the same named file on every call; a key never stored gives defaultValue.
        return Utils.getApp().getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
