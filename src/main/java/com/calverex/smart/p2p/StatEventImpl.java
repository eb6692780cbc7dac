/*
 * Implements IStatEvent by writing each event to the builder's log instead of sending it anywhere.
 * Most methods log at info level under one shared tag, while sendConnectFullLinkLog uses its own
 * tag at debug level. The two trace-id methods build prefixed strings from the session id and hash
 * them the way P2PUtils.getTraceId does. Because their prefixes differ from each other and from
 * P2PUtils, connect, client and manager trace ids are derived from different inputs for the same
 * session.
 */
package com.calverex.smart.p2p;

import app.mapper.ResultMapper;

import android.annotation.SuppressLint;

import com.renlaro.android.hholove.impl.P2PLogMapper;
import com.calverex.smart.p2p.toolkit.api.IStatEvent;

import java.util.Map;

@SuppressLint("all")
public class StatEventImpl implements IStatEvent {
    @Override
    public void sendLog(String eventId) {
        ThingP2PSdk.getP2PBuilder().getILog().i("ThingIPCSdk_StatEvent", "log, eventId: " + eventId);
    }

    @Override
    public void sendCameraLog(String eventId, Map<String, Object> map) {
        // A null map is logged as an empty string rather than "null"; the map-taking methods below
        // do the same.
        ThingP2PSdk.getP2PBuilder().getILog().i("ThingIPCSdk_StatEvent", "camera log, eventId: " + eventId + ", value: " + (map == null ? "" : map.toString()));
    }

    @Override
    public void sendAPMLog(String eventId, String value) {
        ThingP2PSdk.getP2PBuilder().getILog().i("ThingIPCSdk_StatEvent", "eventId: " + eventId + ", value: " + value);
    }

    @Override
    public void sendAPMLog(String eventId, Map map) {
        ThingP2PSdk.getP2PBuilder().getILog().i("ThingIPCSdk_StatEvent", "eventId: " + eventId + ", value: " + (map == null ? "" : map.toString()));
    }

    @Override
    public void sendIPCSDKVisionLog(String version) {
        ThingP2PSdk.getP2PBuilder().getILog().i("ThingIPCSdk_StatEvent", "IPC SDK version: " + version);
    }

    @Override
    public void sendIPCExtraDataLog(Map<String, Object> maps) {
        ThingP2PSdk.getP2PBuilder().getILog().i("ThingIPCSdk_StatEvent", "maps: " + (maps == null ? "" : maps.toString()));
    }

    @Override
    public void sendFullLinkStartLog(String devId, Object clientTraceId) {
        ThingP2PSdk.getP2PBuilder().getILog().i("ThingIPCSdk_StatEvent", "full link start log, devId: " + devId + ", clientTraceId: " + clientTraceId);
    }

    @Override
    public void sendFullLinkLog(String eventName, String trackType, Object traceId, String jsonPublic, String jsonPrivate, long timeout) {
        // Logs every argument, including jsonPrivate and the timeout, on a single line.
        ThingP2PSdk.getP2PBuilder().getILog().i("ThingIPCSdk_StatEvent", "full link log, eventName: " + eventName
                + ", trackType: " + trackType + ", traceId: " + traceId + ", jsonPublic: " + jsonPublic
                + ", jsonPrivate: " + jsonPrivate + ", timeout: " + timeout);
    }

    @Override
    public String getConnectTraceId(String sessionId) {
        // The "ipc_p2p_android_sdk_connect" prefix keeps this id apart from getClientTraceId and
        // P2PUtils.getTraceId for the same session.
        return P2PLogMapper.hashTraceId(ResultMapper.builderOfThree("ipc_p2p_android_sdk_connect", sessionId, "_"));
    }

    @Override
    public String getClientTraceId(String sessionId) {
        return P2PLogMapper.hashTraceId(ResultMapper.builderOfThree("ipc_p2p_android_sdk", sessionId, "_"));
    }

    @Override
    public void sendNativeLog(String nativeLog) {
        ThingP2PSdk.getP2PBuilder().getILog().i("ThingIPCSdk_StatEvent", "nativeLog: " + nativeLog);
    }

    @Override
    public void uploadCameraLog(int errCode, String fun) {
        ThingP2PSdk.getP2PBuilder().getILog().i("ThingIPCSdk_StatEvent", ResultMapper.concatIntThenTwo("upload camera log, errCode: ", errCode, ", fun: ", fun));
    }

    @Override
    public void sendConnectFullLinkLog(String type, String trackType, Object traceId, String step, String sessionTraceId) {
        // Logs only trackType, step and sessionTraceId; the type and traceId arguments are
        // ignored.
        ThingP2PSdk.getP2PBuilder().getILog().d("ConnectFullLinkLog", "trackType\uff1a" + trackType + " step :" + step + " sessionTraceId:" + sessionTraceId);
    }
}
