/*
 * Computes MD5 digests of files, streams, byte arrays and strings and turns them into text. The
 * file and stream paths read in 16 KiB chunks and close the stream themselves; the byte and string
 * paths hash in one call. The md5AsBase64 methods pass the raw digest to HexUtil.bytesToHexString
 * rather than to any Base64 encoder. md5AsBase64For16 builds on md5AsBase64(String), and str2md5
 * uses the private hex helper here instead of HexUtil.
 */
package com.calverex.smart.camera.utils.chaos;

import android.text.TextUtils;

import com.calverex.smart.android.common.utils.HexUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5Utils {
    private static final int SIXTEEN_K = 16384;

    private MD5Utils() {
    }

    /**
     * Masking with 0xff turns negative bytes into 0..255, and single-digit results get a leading
     * zero. So every byte becomes exactly two characters: byte -1 gives "ff", and byte 10 gives
     * "a", padded to "0a".
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            String hexString = Integer.toHexString(b & 0xff);
            if (hexString.length() == 1) {
                sb.append('0');
            }
            sb.append(hexString);
        }
        return sb.toString();
    }

    /**
     * The FileInputStream constructor throws if the file cannot be opened. Otherwise the stream is
     * handed to the InputStream overload, which takes ownership and closes it.
     */
    public static byte[] computeMD5Hash(File file) throws IOException {
        return computeMD5Hash(new FileInputStream(file));
    }

    /**
     * Keeps characters 8 through 23 of the md5AsBase64 text. Null or empty input returns null, and
     * text shorter than 24 characters makes substring throw.
     */
    public static String md5AsBase64For16(String str) {
        String md5 = md5AsBase64(str);
        if (TextUtils.isEmpty(md5)) {
            return null;
        }
        return md5.substring(8, 24);
    }

    /**
     * getBytes uses the platform default charset, so the bytes hashed depend on the device
     * setting. A null str throws NullPointerException.
     */
    public static String str2md5(String str) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(str.getBytes());
            return bytesToHexString(instance.digest());
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the result is the decimal String.hashCode of the input, not a
            // digest.
            return String.valueOf(str.hashCode());
        }
    }

    public static String md5AsBase64(File file) throws IOException {
        return HexUtil.bytesToHexString(computeMD5Hash(file));
    }

    /**
     * Only the bytes actually read go into the digest, and reading stops when read returns -1. The
     * stream is closed on success and on any failure, and close errors are printed rather than
     * thrown.
     */
    public static byte[] computeMD5Hash(InputStream inputStream) throws IOException {
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        try {
            try {
                MessageDigest instance = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[SIXTEEN_K];
                while (true) {
                    int read = bufferedInputStream.read(buffer, 0, SIXTEEN_K);
                    if (read != -1) {
                        instance.update(buffer, 0, read);
                    } else {
                        byte[] digest = instance.digest();
                        try {
                            bufferedInputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return digest;
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                // A missing MD5 provider becomes an unchecked exception. The outer catch still
                // closes the stream before that exception leaves the method.
                throw new IllegalStateException(e);
            }
        } catch (Throwable th) {
            try {
                bufferedInputStream.close();
            } catch (Exception closeError) {
                closeError.printStackTrace();
            }
            // Precise rethrow lets the caught Throwable leave as an IOException or an unchecked
            // type, which matches the declared throws clause.
            throw th;
        }
    }

    public static String md5AsBase64(InputStream inputStream) throws IOException {
        return HexUtil.bytesToHexString(computeMD5Hash(inputStream));
    }

    public static byte[] computeMD5Hash(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5AsBase64(String str) {
        // Null and empty strings short-circuit to null instead of hashing a zero-length input.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        return md5AsBase64(str.getBytes());
    }

    public static String md5AsBase64(byte[] bytes) {
        return HexUtil.bytesToHexString(computeMD5Hash(bytes));
    }
}
