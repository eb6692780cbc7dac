package com.calverex.smart.android.device.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * BLE address helpers.
 */
public final class ThingBleUtil {
    private ThingBleUtil() {
    }

    /**
     * One key for an address however it is written: no colons, lower case ("AA:BB" gives "aabb");
     * null or empty gives "".
     */
    public static String convertMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return "";
        }
        // Colons are removed before the trim. Locale.US keeps the result independent of the device
        // locale.
        return mac.replace(":", "").trim().toLowerCase(Locale.US);
    }
}
