/*
 * Finishes a start-preview Completable and opens a new audio diagnostics generation for the
 * session. On success it marks the model previewing, sends the generation's opening snapshot,
 * schedules a 5 s follow-up for that session and generation, completes, and publishes Previewing
 * then FirstFrame. On failure it errors with the status, clears previewing and publishes
 * PreviewErr with the status code.
 */
package com.renlaro.android.hholove.impl;

import android.os.SystemClock;

import com.elvishew.xlog.XLog;
import com.renlaro.android.commonbase.exception.RxException;
import com.renlaro.android.hholove.impl.flutter.HHOP2PChangeStreamHandler;
import com.renlaro.android.sls.module.api.SlsApi;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;

import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.internal.operators.observable.ObservableTimer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

class StartPreviewCallback implements OperationDelegateCallBack {
    public final FeederCameraDeviceModel model;
    public final CompletableEmitter emitter;

    public StartPreviewCallback(FeederCameraDeviceModel model, CompletableEmitter emitter) {
        this.model = model;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(int sessionId, int requestId, String data) {
        XLog.d("HHOP2P:startPreview:onSuccess " + sessionId + " " + requestId);
        // Set before any event is sent; because previewing is now true, the frame listener will
        // not send another FirstFrame for the frames that follow.
        this.model.previewing = true;
        // startGeneration uses this callback's session id, so later PCM frames with the same
        // session keep adding to this generation instead of restarting it.
        AudioFrameDiagnostics.Snapshot metricsToLog = this.model.audioDiagnostics.startGeneration(sessionId, SystemClock.elapsedRealtime());
        this.model.sendAudioFrameDiag(metricsToLog);
        // follow-up check for this preview generation after 5s
        TimeUnit unit = TimeUnit.MILLISECONDS;
        Scheduler scheduler = Schedulers.computation();
        Objects.requireNonNull(unit, "unit is null");
        Objects.requireNonNull(scheduler, "scheduler is null");
        // After 5000 ms on the computation scheduler, PreviewTimeoutConsumer runs with the session
        // and generation captured here.
        new ObservableTimer(Math.max(5000L, 0L), unit, scheduler)
                .subscribe(new PreviewTimeoutConsumer(this.model, metricsToLog.sessionId, metricsToLog.generation),
                        new com.google.android.gms.internal.mlkit_common.a_2(27));
        this.emitter.onComplete();
        HHOP2PChangeStreamHandler.getInstance().sendEvent(this.model.deviceModel.getId(), P2PState.Previewing);
        // FirstFrame is published on success without waiting for a decoded frame.
        HHOP2PChangeStreamHandler.getInstance().sendEvent(this.model.deviceModel.getId(), P2PState.FirstFrame);
        SlsApi.get().sendLog("HHO_P2P_START_PREVIEW_SUCCESS", String.valueOf(sessionId), String.valueOf(requestId), null, null, null);
    }

    @Override
    public void onFailure(int sessionId, int requestId, int status) {
        this.emitter.onError(new RxException("startPreview:onFailure " + sessionId + "  " + requestId + "  " + status));
        XLog.d("HHOP2P:startPreview:onFailure " + status);
        // The model is left not previewing, so a later first frame will still trigger FirstFrame
        // from the frame listener.
        this.model.previewing = false;
        HHOP2PChangeStreamHandler.getInstance().sendEventWithCode(this.model.deviceModel.getId(), P2PState.PreviewErr, status);
        SlsApi.get().sendLog("HHO_P2P_START_PREVIEW_FAILURE", String.valueOf(sessionId), String.valueOf(requestId), String.valueOf(status), null, null);
    }
}
