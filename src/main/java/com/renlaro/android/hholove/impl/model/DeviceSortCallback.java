/*
 * Adapts an SDK IResultCallback to an RxJava emitter. On success it emits a single Boolean true
 * and then completes. On error it passes the SDK code and message on inside an RxException.
 */
package com.renlaro.android.hholove.impl.model;

import com.renlaro.android.commonbase.exception.RxException;
import com.calverex.smart.sdk.api.IResultCallback;

import io.reactivex.rxjava3.core.ObservableEmitter;

class DeviceSortCallback implements IResultCallback {
    public final ObservableEmitter emitter;

    public DeviceSortCallback(ObservableEmitter observableEmitter) {
        this.emitter = observableEmitter;
    }

    @Override
    public final void onError(String code, String error) {
        emitter.onError(new RxException(code, error));
    }

    @Override
    public final void onSuccess() {
        emitter.onNext(Boolean.valueOf(true));
        emitter.onComplete();
    }
}
