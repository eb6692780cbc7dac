/*
 * A sink for the camera toolkit's statistics. Two methods look up trace ids by device id, and the
 * others send events whose payloads differ: a bare event id, an id with a string or a map, a
 * native log line, an error code with a function name, or full-link records carrying trace ids,
 * steps and JSON parts. The implementation decides where each event goes.
 */
package com.calverex.smart.camera.toolkit.api;

import java.util.Map;

/**
 * Where the camera engine's toolkit sends its statistics events.
 */
public interface IStatEvent {
    String getClientTraceId(String devId);

    String getConnectTraceId(String devId);

    void sendAPMLog(String eventId, String value);

    void sendAPMLog(String eventId, Map map);

    void sendCameraLog(String eventId, Map<String, Object> map);

    void sendConnectFullLinkLog(String type, String trackType, Object traceId, String step, String sessionTraceId);

    void sendFullLinkLog(String eventName, String trackType, Object traceId, String jsonPublic, String jsonPrivate, long timeout);

    void sendFullLinkStartLog(String devId, Object clientTraceId);

    void sendIPCExtraDataLog(Map<String, Object> map);

    void sendIPCSDKVisionLog(String version);

    void sendLog(String eventId);

    void sendNativeLog(String log);

    void uploadCameraLog(int errCode, String fun);
}
