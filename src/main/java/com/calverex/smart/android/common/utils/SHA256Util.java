package com.calverex.smart.android.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 of text as lowercase hex.
 */
public final class SHA256Util {
    private SHA256Util() {
    }

    /**
     * The digest of the text's UTF-8 bytes, 64 hex digits.
     */
    public static String sha256(String text) {
        try {
            // A null text throws NullPointerException.
            return HexUtil.bytesToHexString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
