package com.calverex.smart.camera.middleware;

import app.mapper.ResultMapper;

import androidx.camera.camera2.internal.StringConcat;

import com.renlaro.android.hholove.impl.P2PLogMapper;
import com.calverex.smart.android.camera.sdk.ThingIPCSdk;
import com.calverex.smart.android.camera.sdk.api.ICameraStatEvent;
import com.calverex.smart.android.camera.sdk.api.IThingIPCCore;
import com.calverex.smart.android.camera.sdk.bean.CameraLinkLogBean;

import java.util.Map;

/**
 * Routes every stat event to the SDK's info log instead of uploading it. Nothing is written while
 * disabled or when no camera instance exists.
 */
public final class DefaultCameraStatEvent implements ICameraStatEvent {
    public boolean enabled = true;

    public final void logDebug(String str) {
        IThingIPCCore instance;
        // The instance is null-checked, but getBuilderInstance and getLog are not.
        if (!this.enabled || (instance = ThingIPCSdk.getCameraInstance()) == null) {
            return;
        }
        instance.getBuilderInstance().getLog().i("DefaultStatEvent", str);
    }

    @Override
    public final String getClientTraceId(String str) {
        // The trace ids are built as a prefix, the device id and a trailing "_", then encoded.
        // Client and connect ids differ only in prefix.
        return P2PLogMapper.hashTraceId(ResultMapper.builderOfThree("ipc_p2p_android_", str, "_"));
    }

    @Override
    public final String getConnectTraceId(String str) {
        return P2PLogMapper.hashTraceId(ResultMapper.builderOfThree("ipc_connect_android_", str, "_"));
    }

    @Override
    public final void sendAPMLog(String str, String str2) {
        logDebug("eventId: " + str + ", value: " + str2);
    }

    @Override
    public final void sendAPMLog(String str, Map map) {
        // A null map logs as an empty value instead of throwing.
        logDebug(ResultMapper.builderOfThree("eventId: ", str, ", value: ").append(map == null ? "" : map.toString()).toString());
    }

    @Override
    public final void sendCameraLinkLog(CameraLinkLogBean cameraLinkLogBean) {
        // This one has no null guard: a null bean or log map throws.
        logDebug("camera link log: " + cameraLinkLogBean.getLogMap().toString());
    }

    @Override
    public final void sendCameraLog(String str, Map<String, Object> map) {
        logDebug(ResultMapper.builderOfThree("camera log, eventId: ", str, ", value: ").append(map == null ? "" : map.toString()).toString());
    }

    @Override
    public final void sendConnectFullLinkLog(String str, String str2, Object obj, String str3, String str4) {
        // Only trackType, step and sessionTraceId are logged. The first argument and the object
        // are dropped.
        logDebug(StringConcat.newBuilder("trackType: ", str2, " step :", str3, " sessionTraceId:").append(str4).toString());
    }

    @Override
    public final void sendFullLinkLog(String str, String str2, Object obj, String str3, String str4, long j) {
        StringBuilder stringBuilder = new StringBuilder(StringConcat.newBuilder("full link log, eventName: ", str, ", trackType: ", str2, ", traceId: "));
        stringBuilder.append(obj);
        stringBuilder.append(", jsonPublic: ");
        stringBuilder.append(str3);
        stringBuilder.append(", jsonPrivate: ");
        stringBuilder.append(str4);
        stringBuilder.append(", timeout: ");
        stringBuilder.append(j);
        logDebug(stringBuilder.toString());
    }

    @Override
    public final void sendFullLinkStartLog(String str, Object obj) {
        logDebug("full link start log, devId: " + str + ", clientTraceId: " + obj);
    }

    @Override
    public final void sendIPCExtraDataLog(Map<String, Object> map) {
        logDebug(new StringBuilder("maps: ").append(map == null ? "" : map.toString()).toString());
    }

    @Override
    public final void sendIPCSDKVisionLog(String str) {
        logDebug("IPC SDK version: " + str);
    }

    @Override
    public final void sendLog(String str) {
        logDebug("log, eventId: " + str);
    }

    @Override
    public final void sendNativeLog(String str) {
        logDebug("nativeLog: " + str);
    }

    @Override
    public final void setEnabled(boolean z) {
        this.enabled = z;
    }

    @Override
    public final void uploadCameraLog(int i, String str) {
        logDebug("upload camera log, errCode: " + i + ", fun: " + str);
    }
}
