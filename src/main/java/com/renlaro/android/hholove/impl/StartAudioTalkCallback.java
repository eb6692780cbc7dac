/*
 * Completes a Completable when the SDK reports the talk start succeeded. Failure errors with an
 * RxException that carries no message or status, so subscribers cannot tell failure causes apart.
 */
package com.renlaro.android.hholove.impl;

import com.renlaro.android.commonbase.exception.RxException;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;

import io.reactivex.rxjava3.core.CompletableEmitter;

class StartAudioTalkCallback implements OperationDelegateCallBack {
    public final CompletableEmitter emitter;

    public StartAudioTalkCallback(CompletableEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(int sessionId, int requestId, String data) {
        this.emitter.onComplete();
    }

    @Override
    public void onFailure(int sessionId, int requestId, int status) {
        this.emitter.onError(new RxException());
    }
}
