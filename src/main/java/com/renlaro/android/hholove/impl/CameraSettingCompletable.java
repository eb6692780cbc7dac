/*
 * Applies one camera setting as a Completable: mute when mode is 0, video clarity otherwise, with
 * the enabled flag choosing the value sent to the SDK. A null cameraP2P fails with RxException.
 * Otherwise the emitter goes to the matching callback, and nothing is signalled here.
 */
package com.renlaro.android.hholove.impl;

import com.renlaro.android.commonbase.exception.RxException;
import com.calverex.smart.camera.middleware.p2p.IThingSmartCameraP2P;

import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;

public final class CameraSettingCompletable implements CompletableOnSubscribe {
    public final FeederCameraDeviceModel camera;
    public final boolean enabled;
    // 0 toggles mute, any other value switches the video clarity
    public final int mode;

    public CameraSettingCompletable(FeederCameraDeviceModel camera, boolean enabled, int mode) {
        this.mode = mode;
        this.camera = camera;
        this.enabled = enabled;
    }

    @Override
    public final void subscribe(CompletableEmitter emitter) {
        switch (this.mode) {
            case 0:
                IThingSmartCameraP2P thingSmartCameraP2P = this.camera.cameraP2P;
                if (thingSmartCameraP2P == null) {
                    emitter.onError(new RxException());
                    return;
                } else {
                    // true is sent as 1 and false as 0.
                    thingSmartCameraP2P.setMute(this.enabled ? 1 : 0, new MuteCallback(emitter));
                    return;
                }
            default:
                IThingSmartCameraP2P cameraP2P = this.camera.cameraP2P;
                if (cameraP2P == null) {
                    emitter.onError(new RxException());
                    return;
                } else {
                    // true is sent as 4 and false as 2, so no other clarity value can come from
                    // this class.
                    cameraP2P.setVideoClarity(this.enabled ? 4 : 2, new VideoClarityCallback(emitter));
                    return;
                }
        }
    }
}
