/*
 * Starts a live preview at streamType as a Completable, only when the model has a cameraP2P that
 * reports isConnecting(). If either condition fails, the result is RxException; otherwise the
 * emitter goes to StartPreviewCallback together with the model.
 */
package com.renlaro.android.hholove.impl;

import com.elvishew.xlog.XLog;
import com.renlaro.android.commonbase.exception.RxException;
import com.calverex.smart.camera.middleware.p2p.IThingSmartCameraP2P;

import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;

public final class StartPreviewCompletable implements CompletableOnSubscribe {
    public final FeederCameraDeviceModel camera;
    public final int streamType;

    public StartPreviewCompletable(FeederCameraDeviceModel camera, int streamType) {
        this.camera = camera;
        this.streamType = streamType;
    }

    @Override
    public final void subscribe(CompletableEmitter emitter) {
        FeederCameraDeviceModel cameraDeviceModel = this.camera;
        if (cameraDeviceModel.cameraP2P == null) {
            XLog.d("startPreview: mCameraP2P == null");
            emitter.onError(new RxException());
            return;
        }
        XLog.d("HHOP2P:startPreview: " + cameraDeviceModel.cameraP2P.isConnecting());
        // Stopping a preview in CameraP2PTask completes when not connecting, but starting one in
        // that state fails.
        if (cameraDeviceModel.cameraP2P.isConnecting()) {
            IThingSmartCameraP2P ipcCamera = cameraDeviceModel.cameraP2P;
            // streamType is passed on unchanged and is not range-checked here.
            ipcCamera.startPreview(this.streamType, new StartPreviewCallback(cameraDeviceModel, emitter));
        } else {
            XLog.d("HHOP2P:startPreview: mCameraP2P.isConnecting() = false");
            emitter.onError(new RxException());
        }
    }
}
