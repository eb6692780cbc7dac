package com.calverex.smart.android.common.utils;

import android.util.Log;

/**
 * The SDK's log facade: each call writes the message under its tag to the Android log.
 */
public final class L {
    private static boolean logStatus;

    private L() {
    }

    /**
     * Whether the SDK's debug logging is on; callers check it before building costly messages.
     */
    public static boolean getLogStatus() {
        return logStatus;
    }

    public static void setLogStatus(boolean status) {
        logStatus = status;
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
