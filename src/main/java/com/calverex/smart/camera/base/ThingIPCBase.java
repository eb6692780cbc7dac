/*
 * Exposes one process-wide Builder that holds a logger and a lazily created preferences store. The
 * logger forwards to android.util.Log. The store wraps the app's SharedPreferences file, is built
 * on the first getSp call, and is shared by every caller after that. The log flag lives on the
 * Builder: the logger's setLogEnabled writes it and isLogEnable reads it.
 */
package com.calverex.smart.camera.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calverex.smart.android.camera.sdk.api.ICameraSp;
import com.calverex.smart.camera.base.api.ILog;

/**
 * The camera SDK's base settings: its log (the Android log) and its key-value store (one
 * SharedPreferences file of the app).
 */
public final class ThingIPCBase {
    /**
     * Created at class load, so getBuilderInstance always returns this same object.
     */
    private static final Builder BUILDER = new Builder();

    private ThingIPCBase() {
    }

    public static Builder getBuilderInstance() {
        return BUILDER;
    }

    public static final class Builder {
        private static final String SP_NAME = "thing_camera_sdk";
        private final ILog log = new ILog() {
            @Override
            public void d(String tag, String msg) {
                // String.valueOf turns a null message into the text null before it reaches Log.
                Log.d(tag, String.valueOf(msg));
            }

            @Override
            public void i(String tag, String msg) {
                Log.i(tag, String.valueOf(msg));
            }

            @Override
            public void e(String tag, String msg) {
                Log.e(tag, String.valueOf(msg));
            }

            // Writes the Builder's flag; d, i and e above log whether or not it is set.
            @Override
            public void setLogEnabled(boolean enabled) {
                logEnabled = enabled;
            }
        };
        /**
         * Volatile, so a flag set on one thread is seen by isLogEnable on another; it starts true.
         */
        private volatile boolean logEnabled = true;
        private ICameraSp sp;

        public boolean isLogEnable() {
            return logEnabled;
        }

        public ILog getLog() {
            return log;
        }

        /**
         * Synchronized so two first callers can't build two stores; only the first call's context
         * is used, and later calls get the same store whatever they pass.
         */
        public synchronized ICameraSp getSp(Context context) {
            if (sp == null) {
                sp = new PreferencesSp(context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE));
            }
            return sp;
        }
    }

    /**
     * Each write opens its own editor and calls apply, which updates memory at once, saves to disk
     * later and reports no failure.
     */
    private static final class PreferencesSp implements ICameraSp {
        private final SharedPreferences preferences;

        PreferencesSp(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        @Override
        public void clear() {
            // Removes every key in the thing_camera_sdk file.
            preferences.edit().clear().apply();
        }

        @Override
        public boolean getBoolean(String key, boolean defaultValue) {
            return preferences.getBoolean(key, defaultValue);
        }

        @Override
        public int getInt(String key, int defaultValue) {
            return preferences.getInt(key, defaultValue);
        }

        @Override
        public long getLong(String key, long defaultValue) {
            return preferences.getLong(key, defaultValue);
        }

        @Override
        public String getString(String key, String defaultValue) {
            return preferences.getString(key, defaultValue);
        }

        @Override
        public void putBoolean(String key, boolean value) {
            preferences.edit().putBoolean(key, value).apply();
        }

        @Override
        public void putInt(String key, int value) {
            preferences.edit().putInt(key, value).apply();
        }

        @Override
        public void putLong(String key, long value) {
            preferences.edit().putLong(key, value).apply();
        }

        @Override
        public void putString(String key, String value) {
            preferences.edit().putString(key, value).apply();
        }
    }
}
