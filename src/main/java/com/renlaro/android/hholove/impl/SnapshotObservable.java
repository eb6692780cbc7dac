/*
 * On subscription, takes a camera snapshot into filePath, and fails with RxException when the
 * model has no cameraP2P.
 */
package com.renlaro.android.hholove.impl;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.renlaro.android.commonbase.exception.RxException;
import com.calverex.smart.camera.middleware.p2p.IThingSmartCameraP2P;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

public final class SnapshotObservable implements ObservableOnSubscribe {
    public final FeederCameraDeviceModel camera;
    public final String filePath;

    public SnapshotObservable(FeederCameraDeviceModel camera, String filePath) {
        this.camera = camera;
        this.filePath = filePath;
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        FeederCameraDeviceModel cameraDeviceModel = this.camera;
        IThingSmartCameraP2P ipcCamera = cameraDeviceModel.cameraP2P;
        // The check runs once per subscription, so a model whose cameraP2P is set later can
        // succeed when subscribed again.
        if (ipcCamera == null) {
            emitter.onError(new RxException());
            return;
        }
        Application application = Utils.getApp();
        // The application context and the emitter go to the SDK with SnapshotCallback; this method
        // emits nothing itself on this path.
        ipcCamera.snapshot(this.filePath, application, new SnapshotCallback(emitter));
    }
}
