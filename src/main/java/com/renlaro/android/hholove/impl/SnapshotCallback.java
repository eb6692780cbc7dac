/*
 * Passes the data string from the SDK's operation answer to an Observable as its only item, then
 * completes. On failure it logs the status and errors with it in the message.
 */
package com.renlaro.android.hholove.impl;

import com.elvishew.xlog.XLog;
import com.renlaro.android.commonbase.exception.RxException;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;

import io.reactivex.rxjava3.core.ObservableEmitter;

class SnapshotCallback implements OperationDelegateCallBack {
    public final ObservableEmitter emitter;

    public SnapshotCallback(ObservableEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(int sessionId, int requestId, String data) {
        XLog.d("snapshot:onSuccess:" + data);
        // onNext comes before onComplete, so subscribers get the data string before completion.
        this.emitter.onNext(data);
        this.emitter.onComplete();
    }

    @Override
    public void onFailure(int sessionId, int requestId, int status) {
        XLog.d("snapshot:onFailure:" + status);
        this.emitter.onError(new RxException("snapshot:onFailure:" + status));
    }
}
