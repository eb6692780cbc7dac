/*
 * Finishes a stop-preview Completable and closes the model's audio diagnostics generation when it
 * belongs to the stopped session. On success it completes, clears previewing, sends a closing
 * snapshot when one was taken, publishes StopPreview and logs. On failure it errors with the
 * status and clears previewing, but it sends no state event and leaves the audio generation
 * running.
 */
package com.renlaro.android.hholove.impl;

import android.os.SystemClock;

import com.elvishew.xlog.XLog;
import com.renlaro.android.commonbase.exception.RxException;
import com.renlaro.android.hholove.impl.flutter.HHOP2PChangeStreamHandler;
import com.renlaro.android.sls.module.api.SlsApi;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;

import io.reactivex.rxjava3.core.CompletableEmitter;

class StopPreviewCallback implements OperationDelegateCallBack {
    public final FeederCameraDeviceModel model;
    public final CompletableEmitter emitter;

    public StopPreviewCallback(FeederCameraDeviceModel model, CompletableEmitter emitter) {
        this.model = model;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(int sessionId, int requestId, String data) {
        // Completion comes first; the model updates and events below run after subscribers are
        // notified.
        this.emitter.onComplete();
        XLog.d("HHOP2P:stopPreview:onSuccess " + sessionId + " " + requestId);
        this.model.previewing = false;
        AudioFrameDiagnostics diagnostics = model.audioDiagnostics;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        AudioFrameDiagnostics.Snapshot metricsToLog;
        synchronized (diagnostics) {
            metricsToLog = null;
            // close the generation only if it belongs to this session
            if (diagnostics.running && diagnostics.sessionId == sessionId) {
                diagnostics.lastReportMs = elapsedRealtime;
                // The closing snapshot reports 0 bytes for the last frame, with reason "stop" and
                // no frame info.
                metricsToLog = diagnostics.takeSnapshot(0, "stop", null);
                // Clearing running under the lock makes the next PCM frame start a new generation.
                diagnostics.running = false;
            }
        }
        model.sendAudioFrameDiag(metricsToLog);
        HHOP2PChangeStreamHandler.getInstance().sendEvent(this.model.deviceModel.getId(), P2PState.StopPreview);
        SlsApi.get().sendLog("HHO_P2P_STOP_PREVIEW_SUCCESS", String.valueOf(sessionId), String.valueOf(requestId), null, null, null);
    }

    @Override
    public void onFailure(int sessionId, int requestId, int status) {
        this.emitter.onError(new RxException("stopPreview:onFailure " + status));
        XLog.d("HHOP2P:stopPreview:onFailure " + sessionId + "  " + requestId + "  " + status);
        // previewing is cleared even though the stop failed, so the next decoded frame will
        // publish FirstFrame again.
        this.model.previewing = false;
        SlsApi.get().sendLog("HHO_P2P_STOP_PREVIEW_FAILURE", String.valueOf(sessionId), String.valueOf(requestId), String.valueOf(status), null, null);
    }
}
