/*
 * Turns the SDK's activator-token callback into Rx signals: either a token followed by completion,
 * or, after the failure is logged, an RxException carrying the SDK's code and message.
 */
package com.renlaro.android.hholove.impl.model;

import com.elvishew.xlog.XLog;
import com.renlaro.android.commonbase.exception.RxException;
import com.renlaro.android.sls.module.api.SlsApi;
import com.calverex.smart.sdk.api.IThingActivatorGetToken;

import io.reactivex.rxjava3.core.ObservableEmitter;

/**
 * Bridges the activator token callback to an Rx emitter; homeId is only sent with the failure
 * log.
 */
class ActivatorTokenCallback implements IThingActivatorGetToken {
    public final ObservableEmitter emitter;
    public final long homeId;

    public ActivatorTokenCallback(ObservableEmitter observableEmitter, long homeId) {
        this.emitter = observableEmitter;
        this.homeId = homeId;
    }

    @Override
    public final void onFailure(String code, String message) {
        // 记录失败并上报 SLS。
        XLog.e("AddDeviceModel: Failed to get activator token. Code: %s, Message: %s", code, message);
        // The log entry carries the event name, step, code, message and the home id as text, with
        // no extra bundle.
        SlsApi.get().sendLog("PAIRING_ERROR", "getActivatorToken", code, message, String.valueOf(this.homeId), null);
        // 以 RxException 向下游发出错误。
        RxException rxException = new RxException(message);
        // The SDK code is attached separately from the message, so subscribers can read it from
        // the exception.
        rxException.setCode(code);
        this.emitter.onError(rxException);
    }

    @Override
    public final void onSuccess(String token) {
        XLog.i("AddDeviceModel: Successfully got activator token.");
        // 发射 token 并结束流。
        ObservableEmitter emitter = this.emitter;
        // Emits one token, then completes; nothing else is emitted on success.
        emitter.onNext(token);
        emitter.onComplete();
    }
}
