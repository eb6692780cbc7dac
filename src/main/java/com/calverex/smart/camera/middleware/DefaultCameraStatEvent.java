/*
 * Implements the camera statistics hooks by turning each event into one text line and writing it
 * to the IPC SDK builder's log at info level under "DefaultStatEvent". Every send method funnels
 * through logDebug, which the enabled flag gates; setEnabled can switch it at any time. The two
 * trace-id methods build a prefix, the device id and "_" and hash the result through P2PLogMapper.
 */
package com.calverex.smart.camera.middleware;

import app.mapper.ResultMapper;

import androidx.camera.camera2.internal.StringConcat;

import com.renlaro.android.hholove.impl.P2PLogMapper;
import com.calverex.smart.android.camera.sdk.ThingIPCSdk;
import com.calverex.smart.android.camera.sdk.api.ICameraStatEvent;
import com.calverex.smart.android.camera.sdk.api.IThingIPCCore;
import com.calverex.smart.android.camera.sdk.bean.CameraLinkLogBean;

import java.util.Map;

public final class DefaultCameraStatEvent implements ICameraStatEvent {
    /**
     * Starts true, so logging is on until setEnabled(false) is called.
     */
    public boolean enabled = true;

    public final void logDebug(String message) {
        IThingIPCCore instance;
        // Returns silently when disabled or when ThingIPCSdk has no camera instance yet. Events
        // sent that early are dropped, not queued.
        if (!this.enabled || (instance = ThingIPCSdk.getCameraInstance()) == null) {
            return;
        }
        instance.getBuilderInstance().getLog().i("DefaultStatEvent", message);
    }

    @Override
    public final String getClientTraceId(String devId) {
        // The hashed text is built from "ipc_p2p_android_", the device id and "_".
        // getConnectTraceId differs only in its prefix.
        return P2PLogMapper.hashTraceId(ResultMapper.builderOfThree("ipc_p2p_android_", devId, "_"));
    }

    @Override
    public final String getConnectTraceId(String devId) {
        return P2PLogMapper.hashTraceId(ResultMapper.builderOfThree("ipc_connect_android_", devId, "_"));
    }

    @Override
    public final void sendAPMLog(String eventId, String value) {
        logDebug("eventId: " + eventId + ", value: " + value);
    }

    @Override
    public final void sendAPMLog(String eventId, Map map) {
        // A null map is logged as an empty value instead of "null".
        logDebug(ResultMapper.builderOfThree("eventId: ", eventId, ", value: ").append(map == null ? "" : map.toString()).toString());
    }

    @Override
    public final void sendCameraLinkLog(CameraLinkLogBean cameraLinkLogBean) {
        // Unlike the map-taking methods, a null bean or a null log map here throws
        // NullPointerException.
        logDebug("camera link log: " + cameraLinkLogBean.getLogMap().toString());
    }

    @Override
    public final void sendCameraLog(String eventId, Map<String, Object> map) {
        logDebug(ResultMapper.builderOfThree("camera log, eventId: ", eventId, ", value: ").append(map == null ? "" : map.toString()).toString());
    }

    @Override
    public final void sendConnectFullLinkLog(String str, String str2, Object obj, String str3, String str4) {
        // The message carries only the track type, step and session trace id; the first argument
        // and obj are left out.
        logDebug(StringConcat.newBuilder("trackType: ", str2, " step :", str3, " sessionTraceId:").append(str4).toString());
    }

    @Override
    public final void sendFullLinkLog(String str, String str2, Object obj, String str3, String str4, long j) {
        // Every argument is logged here: obj appears as the trace id and j as the timeout.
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
    public final void sendFullLinkStartLog(String devId, Object clientTraceId) {
        logDebug("full link start log, devId: " + devId + ", clientTraceId: " + clientTraceId);
    }

    @Override
    public final void sendIPCExtraDataLog(Map<String, Object> map) {
        logDebug(new StringBuilder("maps: ").append(map == null ? "" : map.toString()).toString());
    }

    @Override
    public final void sendIPCSDKVisionLog(String version) {
        logDebug("IPC SDK version: " + version);
    }

    @Override
    public final void sendLog(String eventId) {
        logDebug("log, eventId: " + eventId);
    }

    @Override
    public final void sendNativeLog(String log) {
        logDebug("nativeLog: " + log);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void uploadCameraLog(int errCode, String fun) {
        logDebug("upload camera log, errCode: " + errCode + ", fun: " + fun);
    }
}
