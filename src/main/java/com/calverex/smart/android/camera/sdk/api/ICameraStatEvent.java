/*
 * Sink for the camera SDK's statistics: APM events, camera link entries, full-link trace logs
 * tagged by per-device client and connect trace ids, native log text and error-code uploads, with
 * setEnabled as one switch for the sink.
 */
package com.calverex.smart.android.camera.sdk.api;

import com.calverex.smart.android.camera.sdk.bean.CameraLinkLogBean;

import java.util.Map;

/**
 * Where the camera SDK sends its statistics events.
 */
public interface ICameraStatEvent {
    String getClientTraceId(String devId);

    String getConnectTraceId(String devId);

    void sendAPMLog(String eventId, String value);

    void sendAPMLog(String eventId, Map map);

    /**
     * The bean carries its whole content in its log map, so only keys that were set reach the
     * sink.
     */
    void sendCameraLinkLog(CameraLinkLogBean bean);

    void sendCameraLog(String eventId, Map<String, Object> map);

    void sendConnectFullLinkLog(String type, String trackType, Object traceId, String step, String sessionTraceId);

    void sendFullLinkLog(String eventName, String trackType, Object traceId, String jsonPublic, String jsonPrivate, long timeout);

    void sendFullLinkStartLog(String devId, Object clientTraceId);

    void sendIPCExtraDataLog(Map<String, Object> map);

    void sendIPCSDKVisionLog(String version);

    void sendLog(String eventId);

    void sendNativeLog(String log);

    void setEnabled(boolean enabled);

    void uploadCameraLog(int errCode, String fun);
}
