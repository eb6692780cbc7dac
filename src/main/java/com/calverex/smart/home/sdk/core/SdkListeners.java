/*
 * Three adapters turn a Business.ResultListener into the SDK's callback types. result drops the
 * payload and reports plain success, while data and value pass it on to IThingDataCallback or
 * IThingResultCallback. On failure all three forward the response's error code and message.
 */
package com.calverex.smart.home.sdk.core;

import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingDataCallback;

/**
 * Turns the cloud layer's answers into the SDK's callbacks; a null callback is allowed.
 */
final class SdkListeners {
    private SdkListeners() {
    }

    /**
     * T only has to match the request's result type; the value is never read, so any T works.
     */
    static <T> Business.ResultListener<T> result(IResultCallback callback) {
        return new Business.ResultListener<T>() {
            @Override
            public void onFailure(BusinessResponse response, T result, String apiName) {
                if (callback != null) {
                    // The error comes from the response, not from the result argument, which is
                    // not read on failure.
                    callback.onError(response.getErrorCode(), response.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse response, T result, String apiName) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        };
    }

    static <T> Business.ResultListener<T> data(IThingDataCallback<T> callback) {
        return new Business.ResultListener<T>() {
            @Override
            public void onFailure(BusinessResponse response, T result, String apiName) {
                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse response, T result, String apiName) {
                if (callback != null) {
                    // The result is passed as given, null included, with no check.
                    callback.onSuccess(result);
                }
            }
        };
    }

    /**
     * The same behaviour as data, for the home SDK's own callback interface; the two differ only
     * in the callback type they wrap.
     */
    static <T> Business.ResultListener<T> value(IThingResultCallback<T> callback) {
        return new Business.ResultListener<T>() {
            @Override
            public void onFailure(BusinessResponse response, T result, String apiName) {
                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse response, T result, String apiName) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        };
    }
}
