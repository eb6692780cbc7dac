/*
 * Completes a Completable when the SDK reports the talk stop succeeded. The session, request and
 * data arguments are not used.
 */
package com.renlaro.android.hholove.impl;

import com.renlaro.android.commonbase.exception.RxException;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;

import io.reactivex.rxjava3.core.CompletableEmitter;

/**
 * Behaves the same as StartAudioTalkCallback: completes on success, bare RxException on failure.
 */
class StopAudioTalkCallback implements OperationDelegateCallBack {
    public final CompletableEmitter emitter;

    public StopAudioTalkCallback(CompletableEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(int sessionId, int requestId, String data) {
        this.emitter.onComplete();
    }

    @Override
    public void onFailure(int sessionId, int requestId, int status) {
        // The failure status is dropped, so every failed stop yields the same exception to the
        // subscriber.
        this.emitter.onError(new RxException());
    }
}
