package com.calverex.smart.camera.utils.chaos;

import android.util.Log;

/**
 * The camera SDK's log facade: each call writes the message under its tag to the Android log.
 */
public final class L {
    private L() {
    }

    public static void d(String tag, String msg) {
        // String.valueOf writes a null message as "null" instead of handing null to Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
