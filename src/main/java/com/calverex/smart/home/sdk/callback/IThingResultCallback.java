package com.calverex.smart.home.sdk.callback;

/**
 * Outcome of a home SDK call that returns a value.
 */
public interface IThingResultCallback<T> {
    /**
     * SdkListeners.value passes the cloud layer's result through unchanged.
     */
    void onSuccess(T result);

    void onError(String errorCode, String errorMessage);
}
