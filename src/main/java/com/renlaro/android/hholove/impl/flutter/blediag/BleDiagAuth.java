/*
 * Builds signed auth maps for BLE diagnostic pulls. Each builder joins fixed method and scope
 * names, an identifier, the sequence and the nonce into one pipe-separated message. The message is
 * signed with HMAC-SHA256, and the hex digest is returned as proof next to the plain fields. The
 * local-key form signs with the device's local key from the SDK cache; the provision form signs
 * with a session token.
 */
package com.renlaro.android.hholove.impl.flutter.blediag;

import androidx.annotation.NonNull;
import androidx.media3.common.t;

import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class BleDiagAuth {
    private static final String LOCAL_KEY_AUTH_METHOD = "tuya_local_key_hmac_sha256";
    private static final String LOCAL_KEY_AUTH_SCOPE = "offline_diag_pull";
    private static final String PROVISION_AUTH_METHOD = "provision_diag_hmac_sha256";
    private static final String PROVISION_AUTH_SCOPE = "provision_failure_pull";

    @NonNull
    public static HashMap buildLocalKeyAuth(@NonNull String deviceId, long seq, @NonNull String nonce) throws Exception {
        DeviceBean device = ThingHomeSdk.getDataInstance().getDeviceBean(deviceId);
        if (device == null) {
            throw new BleDiagAuthException("device_not_found");
        }
        // The local key is read by reflection, first through a getLocalKey() method and then
        // through a public localKey field. Both helpers return null on any failure or non-String
        // value, so a missing accessor ends as local_key_unavailable.
        String localKey = reflectedString(device, "getLocalKey");
        if (localKey == null) {
            localKey = reflectedStringField(device, "localKey");
        }
        if (isEmpty(localKey)) {
            throw new BleDiagAuthException("local_key_unavailable");
        }
        // Any change to the field order, separators or values changes the proof. For example,
        // device abc, seq 7 and nonce n1 give a message ending "|device=abc|seq=7|nonce=n1".
        String message = "HHDG|v=1|method=" + LOCAL_KEY_AUTH_METHOD
                + "|scope=" + LOCAL_KEY_AUTH_SCOPE
                + "|device=" + deviceId
                + "|seq=" + seq
                + "|nonce=" + nonce;
        String proof = hmacSha256Hex(localKey, message);
        HashMap auth = t.mapOf("method", LOCAL_KEY_AUTH_METHOD, "scope", LOCAL_KEY_AUTH_SCOPE);
        // device and deviceId carry the same id, and protocol_version 1 matches v=1 in the signed
        // message.
        auth.put("device", deviceId);
        auth.put("deviceId", deviceId);
        auth.put("protocol_version", 1);
        auth.put("seq", seq);
        auth.put("nonce", nonce);
        auth.put("proof", proof);
        return auth;
    }

    @NonNull
    public static HashMap buildProvisionAuth(
            @NonNull String sessionId,
            @NonNull String token,
            long seq,
            @NonNull String nonce) throws Exception {
        // Empty strings fail early with provision_auth_unavailable; a null would throw
        // NullPointerException here instead.
        if (sessionId.length() == 0 || token.length() == 0) {
            throw new BleDiagAuthException("provision_auth_unavailable");
        }
        String message = "HHDG|v=1|method=" + PROVISION_AUTH_METHOD
                + "|scope=" + PROVISION_AUTH_SCOPE
                + "|session=" + sessionId
                + "|seq=" + seq
                + "|nonce=" + nonce;
        String proof = hmacSha256Hex(token, message);
        HashMap auth = t.mapOf("method", PROVISION_AUTH_METHOD, "scope", PROVISION_AUTH_SCOPE);
        auth.put("provision_session_id", sessionId);
        auth.put("protocol_version", 1);
        auth.put("seq", seq);
        auth.put("nonce", nonce);
        auth.put("proof", proof);
        return auth;
    }

    /**
     * Key and message are UTF-8 encoded. Each digest byte is masked to 0..255 and printed as two
     * lowercase hex digits, so the 32-byte digest gives 64 characters.
     */
    public static String hmacSha256Hex(@NonNull String key, @NonNull String message) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] raw = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder(raw.length * 2);
        for (byte value : raw) {
            builder.append(String.format(Locale.US, "%02x", value & 255));
        }
        return builder.toString();
    }

    private static String reflectedString(@NonNull Object target, @NonNull String methodName) {
        try {
            Object value = target.getClass().getMethod(methodName).invoke(target);
            return value instanceof String ? (String) value : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static String reflectedStringField(@NonNull Object target, @NonNull String fieldName) {
        try {
            Object value = target.getClass().getField(fieldName).get(target);
            return value instanceof String ? (String) value : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * The message is a short reason code such as device_not_found or local_key_unavailable.
     */
    public static final class BleDiagAuthException extends Exception {
        public BleDiagAuthException(@NonNull String message) {
            super(message);
        }
    }
}
