/*
 * Passes the result of starting a local MP4 recording to an Observable. On success it logs and
 * emits the SDK's data string, then completes. On failure it logs and errors with an RxException
 * carrying the status in its message.
 */
package com.renlaro.android.hholove.impl;

import com.elvishew.xlog.XLog;
import com.renlaro.android.commonbase.exception.RxException;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;

import io.reactivex.rxjava3.core.ObservableEmitter;

class StartRecordCallback implements OperationDelegateCallBack {
    public final ObservableEmitter emitter;

    public StartRecordCallback(ObservableEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(int sessionId, int requestId, String data) {
        XLog.d("startRecordLocalMp4:onSuccess:" + data);
        // The data string arrives as the single item, ahead of completion.
        this.emitter.onNext(data);
        this.emitter.onComplete();
    }

    @Override
    public void onFailure(int sessionId, int requestId, int status) {
        XLog.d("startRecordLocalMp4:onFailure:" + status);
        this.emitter.onError(new RxException("startRecordLocalMp4:onFailure:" + status));
    }
}
