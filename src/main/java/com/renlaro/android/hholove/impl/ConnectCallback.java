/*
 * Turns the camera SDK's answer to a P2P connect request into the end of an RxJava Completable. On
 * success it completes the emitter, publishes Connected for the model's device id and logs the
 * session and request ids. On failure it errors the emitter with the session, request and status,
 * logs them, and publishes ConnectError carrying the status code.
 */
package com.renlaro.android.hholove.impl;

import com.elvishew.xlog.XLog;
import com.renlaro.android.commonbase.exception.RxException;
import com.renlaro.android.hholove.impl.flutter.HHOP2PChangeStreamHandler;
import com.renlaro.android.sls.module.api.SlsApi;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;

import io.reactivex.rxjava3.core.CompletableEmitter;

class ConnectCallback implements OperationDelegateCallBack {
    public final FeederCameraDeviceModel model;
    public final CompletableEmitter emitter;
    public ConnectCallback(FeederCameraDeviceModel model, CompletableEmitter emitter) {
        this.model = model;
        this.emitter = emitter;
    }
    @Override
    public void onSuccess(int sessionId, int requestId, String data) {
        XLog.d("HHOP2P:connect:onSuccess " + sessionId + "  " + requestId + "  " + data);
        // The subscriber is notified first; the state event and the log for the device follow.
        emitter.onComplete();
        HHOP2PChangeStreamHandler.getInstance().sendEvent(model.deviceModel.getId(), P2PState.Connected);
        SlsApi.get().sendLog("HHO_P2P_ON_CONNECT_SUCCESS", String.valueOf(sessionId), String.valueOf(requestId), null, null, null);
    }
    @Override
    public void onFailure(int sessionId, int requestId, int status) {
        // The status appears in the exception text here and again as a separate code in the
        // ConnectError event.
        Throwable error = new RxException("connect:onFailure  " + sessionId + "  " + requestId + "  " + status);
        emitter.onError(error);
        XLog.d("HHOP2P:connect:onFailure " + sessionId + " " + requestId + " " + status);
        SlsApi.get().sendLog("HHO_P2P_ON_CONNECT_FAILURE", String.valueOf(sessionId), String.valueOf(requestId), String.valueOf(status), null, null);
        HHOP2PChangeStreamHandler.getInstance().sendEventWithCode(model.deviceModel.getId(), P2PState.ConnectError, status);
    }
}
