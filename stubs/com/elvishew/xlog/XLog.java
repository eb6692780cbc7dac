package com.elvishew.xlog;

import android.util.Log;

/**
 * Stand-in for the XLog logging library (com.elvishew:xlog, not served by the Maven registry).
 * The app's build renamed its level methods; only the ones the files call are here, and each
 * writes to the Android log under the tag "XLog".
 */
public final class XLog {
    private static final String TAG = "XLog";

    private XLog() {
    }

    /** Info. */
    public static void c(String msg) {
        Log.i(TAG, msg);
    }

    /** Error. */
    public static void d(String msg) {
        Log.e(TAG, msg);
    }

    /** Warning. */
    public static void i(String msg) {
        Log.w(TAG, msg);
    }
}
