/*
 * Static helpers for the P2P code: a trace id derived from a session id, an MD5 hex digest used
 * for the device connect password, and a stat-event sink fetched from the SDK builder on first use
 * and then cached.
 */
package com.calverex.smart.p2p;

import app.mapper.ResultMapper;

import com.renlaro.android.hholove.impl.P2PLogMapper;
import com.calverex.smart.p2p.toolkit.api.IStatEvent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class P2PUtils {

    
    public static IStatEvent statEvent;

    
    /**
     * The trace id is built from a fixed prefix, the session id and a separator, then passed
     * through P2PLogMapper.hashTraceId.
     */
    public static String getTraceId(String sessionId) {
        return P2PLogMapper.hashTraceId(ResultMapper.builderOfThree("ipc_p2p_android_", sessionId, "_"));
    }

    
    /**
     * Produces lowercase hex with two characters per byte, so byte 0x0A becomes "0a" and MD5's 16
     * bytes give 32 characters. The input is encoded with the platform default charset, and the
     * checked NoSuchAlgorithmException is rethrown unchecked.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }

        StringBuilder hex = new StringBuilder();
        if (hash != null && hash.length > 0) {
            for (byte b : hash) {
                int value = b & 0xFF;
                String hexStr = Integer.toHexString(value);
                if (hexStr.length() < 2) {
                    hex.append(0);
                }
                hex.append(hexStr);
            }
            return hex.toString();
        }
        return null;
    }

    
    /**
     * Fetched from the builder on the first call and cached in the static field after that.
     */
    public static IStatEvent getStatEvent() {
        if (statEvent == null) {
            statEvent = ThingP2PSdk.getP2PBuilder().getIStatEvent();
        }
        return statEvent;
    }
}
