package com.huawei.secure.android.common.encrypt.utils;

import android.util.Log;

/**
 * Stand-in for the log helper of Huawei's secure encryption library (com.huawei.secure.android,
 * not served by the Maven registry), under the name the app's code calls: b writes an error line
 * to the Android log.
 */
public final class b_2 {
    private b_2() {
    }

    public static void b(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
