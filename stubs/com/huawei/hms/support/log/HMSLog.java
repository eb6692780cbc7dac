package com.huawei.hms.support.log;

import android.util.Log;

/**
 * Stand-in for the Huawei Mobile Services log (com.huawei.hms push SDK, not served by the Maven
 * registry): the level the app's code calls, written to the Android log.
 */
public final class HMSLog {
    private HMSLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
