/*
 * Receives every report the P2P layer makes: plain and camera events, APM metrics, SDK version and
 * extra data, full-link trace events with their start and connect variants, native log text and
 * camera error uploads. It also looks up the connect and client trace ids of a session.
 */
package com.calverex.smart.p2p.toolkit.api;

import java.util.Map;

/**
 * Where the P2P layer reports its statistics events and gets its trace ids.
 */
public interface IStatEvent {
    void sendLog(String eventId);

    void sendCameraLog(String eventId, Map<String, Object> map);

    void sendAPMLog(String eventId, String value);

    void sendAPMLog(String eventId, Map map);

    void sendIPCSDKVisionLog(String version);

    void sendIPCExtraDataLog(Map<String, Object> maps);

    void sendFullLinkStartLog(String devId, Object clientTraceId);

    void sendFullLinkLog(String eventName, String trackType, Object traceId, String jsonPublic, String jsonPrivate, long timeout);

    String getConnectTraceId(String sessionId);

    String getClientTraceId(String sessionId);

    void sendNativeLog(String nativeLog);

    void uploadCameraLog(int errCode, String fun);

    void sendConnectFullLinkLog(String type, String trackType, Object traceId, String step, String sessionTraceId);
}
