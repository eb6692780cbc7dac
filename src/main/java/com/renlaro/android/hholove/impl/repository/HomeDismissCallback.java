package com.renlaro.android.hholove.impl.repository;

import com.elvishew.xlog.XLog;
import com.renlaro.android.commonbase.exception.RxException;
import com.calverex.smart.sdk.api.IThingDataCallback;

/**
 * Callback for dismissing a home; neither outcome returns normally to the SDK.
 */
class HomeDismissCallback implements IThingDataCallback<Boolean> {
    HomeDismissCallback() {
    }

    @Override
    public final void onSuccess(Boolean bool) {
        // Every success result, true or false, ends in a NullPointerException.
        throw null;
    }

    @Override
    public final void onError(String code, String msg) {
        XLog.e("[HOME] [dismissHome:onError errorCode:" + code + " msg:" + msg + "]");
        // The exception is built but never delivered; the call then throws NullPointerException.
        new RxException(msg).setCode(code);
        throw null;
    }
}
