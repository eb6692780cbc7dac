package com.calverex.smart.sdk.api;

/**
 * Outcome of a pairing token request.
 */
public interface IThingActivatorGetToken {
    /**
     * The token a pairing carries in MultiModeActivatorBean.token.
     */
    void onSuccess(String token);

    void onFailure(String errorCode, String errorMsg);
}
