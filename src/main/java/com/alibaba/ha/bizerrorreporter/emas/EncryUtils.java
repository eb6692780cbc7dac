/*
 * Encrypts text with AES and returns it as Base64. The key is first run through MD5 and turned
 * into lowercase hex, and the first 16 characters of that hex are used as key bytes. Any failure
 * on the way gives null.
 */
package com.alibaba.ha.bizerrorreporter.emas;

import android.text.TextUtils;

import com.alibaba.sdk.android.tbrest.utils.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class EncryUtils {
    private static final char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String aesEncry(String key, String content) {
        // An empty or null key or content returns null without trying to encrypt.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            return Base64.encodeBase64String(aesEncryptToBytes(key, content));
        } catch (Exception unused) {
            return null;
        }
    }

    private static byte[] aesEncryptToBytes(String key, String content) throws Exception {
        String hash = hash(key, "MD5");
        // MD5 gives 32 hex characters, so 16 of them as UTF-8 make a 16-byte, 128-bit AES key; if
        // hashing failed, the empty string makes substring throw and aesEncry returns null.
        String substring = hash.substring(0, 16);
        SecretKeySpec secretKeySpec = new SecretKeySpec(substring.getBytes("utf-8"), "AES/ECB/PKCS5Padding");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        return cipher.doFinal(content.getBytes("utf-8"));
    }

    private static String convertToHex(byte[] bytes) {
        int length = bytes.length;
        // Each byte becomes two characters, so the builder is sized at twice the byte count.
        StringBuilder sb = new StringBuilder(length << 1);
        for (int i = 0; i < length; i++) {
            // The high nibble comes first, and the mask drops the sign bits that shifting adds:
            // byte -93 (0xA3) gives index 10, 'a', then 3, '3'.
            sb.append(HEX[(bytes[i] >> 4) & 15]);
            sb.append(HEX[bytes[i] & 15]);
        }
        return sb.toString();
    }

    private static String hash(String input, String algorithm) {
        if (input != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance(algorithm);
                digest.update(input.getBytes());
                return convertToHex(digest.digest());
            } catch (Exception unused) {
                return "";
            }
        }
        return "";
    }
}
