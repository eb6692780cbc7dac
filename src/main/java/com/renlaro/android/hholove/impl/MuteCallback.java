/*
 * Adapts the SDK's answer to an operation into the end of a Completable. The sessionId, requestId
 * and data arguments are ignored, and success simply completes.
 */
package com.renlaro.android.hholove.impl;

import com.renlaro.android.commonbase.exception.RxException;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;

import io.reactivex.rxjava3.core.CompletableEmitter;

/**
 * Like StartAudioTalkCallback, but the failure status goes into the RxException as its code.
 */
class MuteCallback implements OperationDelegateCallBack {
    public final CompletableEmitter emitter;

    public MuteCallback(CompletableEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(int sessionId, int requestId, String data) {
        this.emitter.onComplete();
    }

    @Override
    public void onFailure(int sessionId, int requestId, int status) {
        // The second argument is the fixed text "error", so failures differ only by status.
        this.emitter.onError(new RxException(String.valueOf(status),"error"));
    }
}
