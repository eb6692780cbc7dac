package com.calverex.sdk.ble.utils;

import com.calverex.smart.android.common.utils.L;

/**
 * The BLE layer's log: each call goes to the SDK's log facade under its tag.
 */
public final class BLog {
    private BLog() {
    }

    public static void d(String tag, String msg) {
        // Tag and message reach L unchanged, with no filtering at this layer.
        L.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        L.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        L.e(tag, msg);
    }
}
