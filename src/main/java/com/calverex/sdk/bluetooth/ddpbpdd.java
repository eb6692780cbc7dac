package com.calverex.sdk.bluetooth;

import com.calverex.smart.android.common.utils.HexUtil;

import java.util.Locale;

/**
 * Hex text of BLE frame bytes for the logs.
 */
public final class ddpbpdd {
    private ddpbpdd() {
    }

    /** Two hex digits a byte, upper case when asked; null for null bytes. */
    public static String bdpdqbp(byte[] data, boolean upperCase) {
        String hex = HexUtil.bytesToHexString(data);
        // Locale.ROOT keeps the upper-casing independent of the device language. When upperCase is
        // false, HexUtil's text is returned unchanged.
        return hex != null && upperCase ? hex.toUpperCase(Locale.ROOT) : hex;
    }
}
