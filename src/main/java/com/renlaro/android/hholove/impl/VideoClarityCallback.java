/*
 * Finishes a video-clarity Completable from the SDK's answer. Session, request and data are
 * ignored, and success only completes the emitter.
 */
package com.renlaro.android.hholove.impl;

import com.renlaro.android.commonbase.exception.RxException;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;

import io.reactivex.rxjava3.core.CompletableEmitter;

/**
 * Behaves the same as MuteCallback, passing the status as the error code.
 */
class VideoClarityCallback implements OperationDelegateCallBack {
    public final CompletableEmitter emitter;

    public VideoClarityCallback(CompletableEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(int sessionId, int requestId, String data) {
        this.emitter.onComplete();
    }

    @Override
    public void onFailure(int sessionId, int requestId, int status) {
        // Each failure yields an RxException built from the status string and the fixed text
        // "error", so failures differ only by status.
        this.emitter.onError(new RxException(String.valueOf(status),"error"));
    }
}
