package com.calverex.smart.home.sdk.callback;

import com.calverex.smart.home.sdk.bean.HomeBean;

import java.util.List;

/**
 * Outcome of the home list query.
 */
public interface IThingGetHomeListCallback {
    void onSuccess(List<HomeBean> homeBeans);

    /**
     * Error codes are strings here, as across the SDK's callbacks.
     */
    void onError(String errorCode, String error);
}
