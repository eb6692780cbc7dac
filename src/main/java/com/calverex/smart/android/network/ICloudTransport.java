package com.calverex.smart.android.network;

import java.io.IOException;

/**
 * The one way to the cloud. request sends a call (API name, version, post data as JSON text, and
 * the session id or null) and returns the answer envelope as JSON text:
 * {"success":..,"result":..,"errorCode":..,"errorMsg":..,"t":..}. Messages the cloud pushes
 * (device reports, the MQTT side) arrive on the push listener as JSON text.
 */
public interface ICloudTransport {
    /**
     * An IOException from here reaches listeners as NETWORK_ERROR. sid is null for calls that need
     * no session.
     */
    String request(String apiName, String version, String postData, String sid) throws IOException;

    void setPushListener(PushListener listener);

    interface PushListener {
        void onPush(String message);
    }
}
