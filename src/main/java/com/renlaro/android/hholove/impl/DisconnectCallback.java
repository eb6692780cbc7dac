/*
 * Turns the SDK's answer to a disconnect request into the end of a Completable and resets the
 * model's preview and audio state. Both outcomes set the model's disconnect time and clear
 * previewing. Both also close the current audio diagnostics generation, with reason "disconnect"
 * or "disconnect_failure".
 */
package com.renlaro.android.hholove.impl;

import android.os.SystemClock;

import com.elvishew.xlog.XLog;
import com.renlaro.android.commonbase.exception.RxException;
import com.renlaro.android.hholove.impl.flutter.HHOP2PChangeStreamHandler;
import com.renlaro.android.sls.module.api.SlsApi;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;

import io.reactivex.rxjava3.core.CompletableEmitter;

class DisconnectCallback implements OperationDelegateCallBack {
    public final FeederCameraDeviceModel model;
    public final CompletableEmitter emitter;

    public DisconnectCallback(FeederCameraDeviceModel model, CompletableEmitter emitter) {
        this.model = model;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(int sessionId, int requestId, String data) {
        this.emitter.onComplete();
        XLog.d("HHOP2P:disconnect:onSuccess " + sessionId + " " + requestId);
        // connect() reads this wall-clock time and waits until 3 s have passed since it, so a
        // reconnect is delayed even when the disconnect failed.
        this.model.lastDisconnectTime = System.currentTimeMillis();
        this.model.previewing = false;
        // endGeneration produces the closing snapshot from the elapsed-realtime clock, and
        // sendAudioFrameDiag ignores it when it is null.
        model.sendAudioFrameDiag(model.audioDiagnostics.endGeneration(SystemClock.elapsedRealtime(), "disconnect"));
        // Disconnected is published only on success; the failure path sends no state event.
        HHOP2PChangeStreamHandler.getInstance().sendEvent(model.deviceModel.getId(), P2PState.Disconnected);
        SlsApi.get().sendLog("HHO_P2P_ON_DISCONNECT_SUCCESS", String.valueOf(sessionId), String.valueOf(requestId), null, null, null);
    }

    @Override
    public void onFailure(int sessionId, int requestId, int status) {
        this.emitter.onError(new RxException("disconnect:onFailure  " + sessionId + "  " + requestId + "  " + status));
        XLog.d("HHOP2P:disconnect:onFailure");
        this.model.lastDisconnectTime = System.currentTimeMillis();
        this.model.previewing = false;
        // A failed disconnect still ends the audio generation, so the next PCM frame starts a new
        // one.
        model.sendAudioFrameDiag(model.audioDiagnostics.endGeneration(SystemClock.elapsedRealtime(), "disconnect_failure"));
        SlsApi.get().sendLog("HHO_P2P_ON_DISCONNECT_FAILURE", String.valueOf(sessionId), String.valueOf(requestId), null, null, null);
    }
}
