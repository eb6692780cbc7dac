package com.calverex.smart.home.sdk.callback;

import com.calverex.smart.home.sdk.bean.HomeBean;

/**
 * Outcome of a call that returns one home.
 */
public interface IThingHomeResultCallback {
    void onSuccess(HomeBean bean);

    /**
     * Error codes are strings here, as across the SDK's callbacks.
     */
    void onError(String errorCode, String errorMsg);
}
