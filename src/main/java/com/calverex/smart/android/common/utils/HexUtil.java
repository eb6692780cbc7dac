package com.calverex.smart.android.common.utils;

/**
 * Hex text for bytes and small numbers, lowercase, two digits a byte.
 */
public final class HexUtil {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtil() {
    }

    /**
     * Returns null for a null array.
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The & 0x0f drops the sign bits the shift brings in, so -1 (0xff) gives "ff".
            sb.append(DIGITS[(b >> 4) & 0x0f]).append(DIGITS[b & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Reads two hex digits a byte; a trailing odd digit is dropped. Returns null for null text.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        // Length 5 gives 2 bytes. A non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * The value as at least two hex digits, e.g. 10 gives "0a".
     */
    public static String toHex(int value) {
        // Negative values print as eight digits, e.g. -1 gives "ffffffff".
        return String.format("%02x", value);
    }
}
