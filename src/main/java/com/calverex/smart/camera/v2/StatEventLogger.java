/*
 * Implements the SDK statistics event interface by writing every event to the SDK logger. Most
 * events go out at info level under one tag; connect full-link events go out at debug level under
 * their own tag. Only the two trace-id methods return data. Each passes a fixed prefix, the device
 * id and "_" to ResultMapper.builderOfThree, then hashes the result with P2PLogMapper.
 */
package com.calverex.smart.camera.v2;

import app.mapper.ResultMapper;

import android.annotation.SuppressLint;

import androidx.camera.camera2.internal.StringConcat;

import com.renlaro.android.hholove.impl.P2PLogMapper;
import com.calverex.smart.camera.ThingCameraSDKManager;
import com.calverex.smart.camera.toolkit.api.IStatEvent;

import java.util.Map;

@SuppressLint(value = {"all"})
public class StatEventLogger implements IStatEvent {
    @Override
    public String getClientTraceId(String devId) {
        // The client and connect trace ids are built the same way and differ only in their prefix
        // string.
        return P2PLogMapper.hashTraceId(ResultMapper.builderOfThree("ipc_p2p_android_sdk", devId, "_"));
    }

    @Override
    public String getConnectTraceId(String devId) {
        return P2PLogMapper.hashTraceId(ResultMapper.builderOfThree("ipc_p2p_android_sdk_connect", devId, "_"));
    }

    @Override
    public void sendAPMLog(String eventId, String value) {
        ThingCameraSDKManager.Builder().getILog().i("ThingIPCSdk_StatEvent", StringConcat.concat("eventId: ", eventId, ", value: ", value));
    }

    @Override
    public void sendCameraLog(String eventId, Map<String, Object> map) {
        // A null map is logged as an empty string rather than the text "null".
        ThingCameraSDKManager.Builder().getILog().i("ThingIPCSdk_StatEvent", "camera log, eventId: " + eventId + ", value: " + (map == null ? "" : map.toString()));
    }

    @Override
    public void sendConnectFullLinkLog(String type, String trackType, Object traceId, String step, String sessionTraceId) {
        // The label before trackType ends in a full-width colon (U+FF1A), not an ASCII one. The
        // type and traceId arguments are accepted but not written to this log.
        StringBuilder builder = StringConcat.newBuilder("trackType\uff1a", trackType, " step :", step, " sessionTraceId:");
        builder.append(sessionTraceId);
        ThingCameraSDKManager.Builder().getILog().d("ConnectFullLinkLog", builder.toString());
    }

    @Override
    public void sendFullLinkLog(String eventName, String trackType, Object traceId, String jsonPublic, String jsonPrivate, long timeout) {
        StringBuilder builder = StringConcat.newBuilder("full link log, eventName: ", eventName, ", trackType: ", trackType, ", traceId: ");
        builder.append(traceId);
        builder.append(", jsonPublic: ");
        builder.append(jsonPublic);
        builder.append(", jsonPrivate: ");
        // The private JSON is written to the log as is, next to the public part.
        builder.append(jsonPrivate);
        builder.append(", timeout: ");
        builder.append(timeout);
        ThingCameraSDKManager.Builder().getILog().i("ThingIPCSdk_StatEvent", builder.toString());
    }

    @Override
    public void sendFullLinkStartLog(String devId, Object clientTraceId) {
        // String.valueOf turns a null clientTraceId into the text "null" instead of throwing.
        ThingCameraSDKManager.Builder().getILog().i("ThingIPCSdk_StatEvent", "full link start log, devId: " + devId + ", clientTraceId: " + String.valueOf(clientTraceId));
    }

    @Override
    public void sendIPCExtraDataLog(Map<String, Object> map) {
        ThingCameraSDKManager.Builder().getILog().i("ThingIPCSdk_StatEvent", "maps: " + (map == null ? "" : map.toString()));
    }

    @Override
    public void sendIPCSDKVisionLog(String version) {
        ThingCameraSDKManager.Builder().getILog().i("ThingIPCSdk_StatEvent", "IPC SDK version: " + version);
    }

    @Override
    public void sendLog(String eventId) {
        ThingCameraSDKManager.Builder().getILog().i("ThingIPCSdk_StatEvent", "log, eventId: " + eventId);
    }

    @Override
    public void sendNativeLog(String log) {
        ThingCameraSDKManager.Builder().getILog().i("ThingIPCSdk_StatEvent", "nativeLog: " + log);
    }

    @Override
    public void uploadCameraLog(int errCode, String fun) {
        ThingCameraSDKManager.Builder().getILog().i("ThingIPCSdk_StatEvent", ResultMapper.concatIntThenTwo("upload camera log, errCode: ", errCode, ", fun: ", fun));
    }

    @Override
    public void sendAPMLog(String eventId, Map map) {
        // This raw-Map overload of sendAPMLog formats the map itself, and a null map appears as an
        // empty string.
        ThingCameraSDKManager.Builder().getILog().i("ThingIPCSdk_StatEvent", "eventId: " + eventId + ", value: " + (map == null ? "" : map.toString()));
    }
}
