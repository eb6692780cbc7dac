/*
 * Decides whether a failure at a named stage of the BLE diagnostic flow may be retried, by
 * matching its reason against a fixed list for that stage.
 */
package com.renlaro.android.hholove.impl.flutter.blediag;

final class BleDiagCandidatePolicy {
    public BleDiagCandidatePolicy() {
    }

    /**
     * A null stage or reason, or an unknown stage, is never retryable. "disconnected" is retryable
     * at connect, discover and subscribe, but not at hello or auth_verify.
     */
    public static boolean isRetryableFailure(String stage, String reason) {
        if (stage == null || reason == null) {
            return false;
        }
        switch (stage) {
            case "connect":
                return containsAny(reason, "connect_start_failed", "connect_failed", "disconnected");
            case "discover":
                return containsAny(
                        reason,
                        "discover_start_failed",
                        "discover_failed",
                        "service_not_found",
                        "characteristic_not_found",
                        "disconnected");
            case "subscribe":
                return containsAny(
                        reason,
                        "notify_enable_failed",
                        "notify_descriptor_missing",
                        "notify_descriptor_write_failed",
                        "notify_subscribe_failed",
                        "disconnected");
            case "hello":
                return containsAny(
                        reason,
                        "device_identity_mismatch",
                        "hello_timeout");
            case "auth_verify":
                return "auth_verify_status_6".equals(reason);
            default:
                return false;
        }
    }

    /**
     * Compares whole strings with equals, not substrings, so "connect_failed_x" does not match
     * "connect_failed".
     */
    public static boolean containsAny(String reason, String... accepted) {
        for (String value : accepted) {
            if (value.equals(reason)) return true;
        }
        return false;
    }
}
