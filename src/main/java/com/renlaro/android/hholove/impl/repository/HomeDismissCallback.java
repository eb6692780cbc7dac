/*
 * Adapts the SDK's dismiss-home callback to an RxJava emitter. A reported Boolean, false included,
 * is emitted and the stream completes, while an error code and message become an RxException
 * error.
 */
package com.renlaro.android.hholove.impl.repository;

import com.elvishew.xlog.XLog;
import com.renlaro.android.commonbase.exception.RxException;
import com.calverex.smart.sdk.api.IThingDataCallback;

import io.reactivex.rxjava3.core.ObservableEmitter;

/**
 * Callback for dismissing a home; either outcome goes to the emitter.
 */
class HomeDismissCallback implements IThingDataCallback<Boolean> {
    private final ObservableEmitter<Boolean> emitter;

    HomeDismissCallback(ObservableEmitter<Boolean> emitter) {
        this.emitter = emitter;
    }

    @Override
    public final void onSuccess(Boolean bool) {
        emitter.onNext(bool);
        emitter.onComplete();
    }

    @Override
    public final void onError(String code, String msg) {
        XLog.e("[HOME] [dismissHome:onError errorCode:" + code + " msg:" + msg + "]");
        // Attaching the code lets subscribers tell failures apart.
        emitter.onError(new RxException(msg).setCode(code));
    }
}
