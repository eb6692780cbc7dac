package com.calverex.smart.sdk.api;

/**
 * Outcome of an SDK call that returns a value.
 */
public interface IThingDataCallback<T> {
    /**
     * result has the class the request named, e.g. String for addTimer2.
     */
    void onSuccess(T result);

    void onError(String errorCode, String errorMessage);
}
