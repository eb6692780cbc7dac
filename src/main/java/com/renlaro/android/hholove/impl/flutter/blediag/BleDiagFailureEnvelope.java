/*
 * Publishes a fixed, ordered array of six key names for other code to read; the class holds
 * nothing else.
 */
package com.renlaro.android.hholove.impl.flutter.blediag;

final class BleDiagFailureEnvelope {
    public static final String[] keys = new String[]{
            "negotiated_mtu",
            "att_payload_limit",
            "diag_type",
            "provision_session_id",
            "status",
            "export"
    };

    public BleDiagFailureEnvelope() {
    }
}
