/*
 * Wraps camera P2P actions as RxJava sources, and the mode fixed at construction picks the action.
 * As an Observable source it stops local MP4 recording for mode 2 and starts it for any other
 * mode. As a Completable source it starts or stops two-way audio, connects, or stops preview, and
 * any unlisted mode disconnects. Every branch fails with RxException when the model's cameraP2P is
 * null. Otherwise it hands the emitter to an SDK callback object, except on the paths that
 * complete at once.
 */
package com.renlaro.android.hholove.impl;

import android.os.SystemClock;

import com.blankj.utilcode.util.Utils;
import com.elvishew.xlog.XLog;
import com.renlaro.android.commonbase.exception.RxException;
import com.renlaro.android.hholove.impl.flutter.HHOP2PChangeStreamHandler;
import com.renlaro.android.hholove.impl.model.DeviceModel;
import com.calverex.smart.android.camera.sdk.bean.IPCRecordConfig;
import com.calverex.smart.camera.middleware.p2p.IThingSmartCameraP2P;

import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.io.File;

public final class CameraP2PTask implements CompletableOnSubscribe, ObservableOnSubscribe {
    /**
     * The two switches read this value differently: 2 stops recording in the Observable path but
     * falls through to disconnect in the Completable path.
     */
    public final int mode;
    public final FeederCameraDeviceModel model;

    public CameraP2PTask(FeederCameraDeviceModel model, int mode) {
        this.mode = mode;
        this.model = model;
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        switch (this.mode) {
            case 2:
                if (this.model.cameraP2P == null) {
                    emitter.onError(new RxException());
                    return;
                }
                // Album saving is turned off for the stopped clip. StopRecordCallback receives the
                // emitter, and nothing is emitted here.
                IPCRecordConfig recordConfig = new IPCRecordConfig();
                recordConfig.setSaveToAlbum(false);
                this.model.cameraP2P.stopRecordLocalMp4(recordConfig, new StopRecordCallback(emitter));
                return;
            default:
                if (this.model.cameraP2P == null) {
                    emitter.onError(new RxException());
                    return;
                }
                // The file name is the wall-clock millisecond count, so 1234 gives "1234.mp4". The
                // folder is the external cache directory with a trailing separator.
                String fileName = System.currentTimeMillis() + ".mp4";
                String folder = Utils.getApp().getExternalCacheDir() + File.separator;
                this.model.cameraP2P.startRecordLocalMp4(folder, fileName, Utils.getApp(), new StartRecordCallback(emitter));
                return;
        }
    }

    @Override
    public void subscribe(CompletableEmitter emitter) {
        switch (this.mode) {
            case 0:
                IThingSmartCameraP2P talkCamera = this.model.cameraP2P;
                if (talkCamera == null) {
                    emitter.onError(new RxException());
                } else {
                    talkCamera.startAudioTalk(new StartAudioTalkCallback(emitter));
                }
                return;
            case 1:
                HHOP2PChangeStreamHandler handler = HHOP2PChangeStreamHandler.getInstance();
                FeederCameraDeviceModel camera = this.model;
                DeviceModel deviceModel = camera.deviceModel;
                // Connecting is sent for this device id before the null check, so listeners see it
                // even when the call then fails.
                handler.sendEvent(deviceModel.getId(), P2PState.Connecting);
                if (camera.cameraP2P == null) {
                    XLog.d("connect: mCameraP2P == null");
                    emitter.onError(new RxException("connect:mCameraP2P == null"));
                    return;
                }
                XLog.d("HHOP2P:connect: " + camera.cameraP2P.isConnecting());
                if (!camera.cameraP2P.isConnecting()) {
                    camera.cameraP2P.connect(deviceModel.getId(), new ConnectCallback(camera, emitter));
                    return;
                }
                XLog.d("HHOP2P:mCameraP2P.isConnecting() == true");
                // If isConnecting() is already true, no connect call is made: the Completable
                // completes, and only then is Connected sent for the same id.
                emitter.onComplete();
                HHOP2PChangeStreamHandler.getInstance().sendEvent(deviceModel.getId(), P2PState.Connected);
                return;
            case 3:
                FeederCameraDeviceModel handle = this.model;
                if (handle.cameraP2P == null) {
                    emitter.onError(new RxException());
                } else {
                    XLog.d("HHOP2P:stopPreview: " + handle.cameraP2P.isConnecting());
                    // Preview is stopped only while isConnecting() is true; otherwise the
                    // Completable completes with no SDK call.
                    if (handle.cameraP2P.isConnecting()) {
                        handle.cameraP2P.stopPreview(new StopPreviewCallback(handle, emitter));
                    } else {
                        XLog.d("HHOP2P:stopPreview: mCameraP2P.isConnecting() = false");
                        emitter.onComplete();
                    }
                }
                return;
            case 4:
                IThingSmartCameraP2P cameraP2P = this.model.cameraP2P;
                if (cameraP2P == null) {
                    emitter.onError(new RxException());
                } else {
                    cameraP2P.stopAudioTalk(new StopAudioTalkCallback(emitter));
                }
                return;
            default:
                // This is read before the null check because both exits that skip the SDK close
                // the current generation with a reason, using the monotonic elapsedRealtime clock.
                // On the DisconnectCallback path this method does not close it.
                AudioFrameDiagnostics orig = this.model.audioDiagnostics;
                if (this.model.cameraP2P == null) {
                    XLog.d("disconnect: mCameraP2P == null");
                    this.model.sendAudioFrameDiag(orig.endGeneration(SystemClock.elapsedRealtime(), "disconnect_null_camera"));
                    emitter.onError(new RxException());
                } else {
                    XLog.d("HHOP2P:disconnect: " + this.model.cameraP2P.isConnecting());
                    if (!this.model.cameraP2P.isConnecting()) {
                        this.model.sendAudioFrameDiag(orig.endGeneration(SystemClock.elapsedRealtime(), "disconnect_idle"));
                        emitter.onComplete();
                    } else {
                        this.model.cameraP2P.disconnect(new DisconnectCallback(this.model, emitter));
                    }
                }
                return;
        }
    }
}
