package com.calverex.smart.sdk.api;

/**
 * Outcome of an SDK call that returns no value.
 */
public interface IResultCallback {
    /**
     * ThingTimerManager wraps this with SdkListeners.result for its boolean APIs.
     */
    void onError(String code, String error);

    void onSuccess();
}
