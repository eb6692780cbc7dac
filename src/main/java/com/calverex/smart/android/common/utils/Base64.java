package com.calverex.smart.android.common.utils;

/**
 * Base64 (standard alphabet, padded, no line breaks) of bytes.
 */
public final class Base64 {
    private Base64() {
    }

    public static byte[] encodeBase64(byte[] data) {
        // NO_WRAP keeps the output on one line with no trailing newline.
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }
}
