/*
 * Adapts the SDK's product-info callback to an Rx emitter. A non-null bean goes on as an item, and
 * a failure becomes an RxException carrying the SDK's code.
 */
package com.renlaro.android.hholove.impl.model;

import com.renlaro.android.commonbase.exception.RxException;
import com.calverex.smart.home.sdk.bean.ConfigProductInfoBean;
import com.calverex.smart.sdk.api.IThingDataCallback;

import io.reactivex.rxjava3.core.ObservableEmitter;

class DeviceInfoCallback implements IThingDataCallback<ConfigProductInfoBean> {
    public final ObservableEmitter emitter;

    public DeviceInfoCallback(ObservableEmitter observableEmitter) {
        this.emitter = observableEmitter;
    }

    @Override
    public final void onError(String code, String message) {
        // 回调的 code 经 setCode 透传给下游。
        RxException rxException = new RxException(message);
        rxException.setCode(code);
        this.emitter.onError(rxException);
    }

    /**
     * Nothing in this class completes the emitter, so a null bean produces no item, no error and
     * no completion.
     */
    @Override
    public final void onSuccess(ConfigProductInfoBean configProductInfoBean) {
        // 仅在结果非空时发射。
        if (configProductInfoBean != null) {
            this.emitter.onNext(configProductInfoBean);
        }
    }
}
