package com.calverex.smart.camera.ipccamerasdk.cloud;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

/**
 * Hands the read authority answer on to the caller's callback: the object on success, the
 * server's error code and message on failure.
 */
public final class AuthorityCallbackListener implements Business.ResultListener<JSONObject> {
    private final IThingResultCallback<JSONObject> callback;

    /**
     * callback is not null-checked, so a null one fails only when the answer arrives.
     */
    public AuthorityCallbackListener(IThingResultCallback<JSONObject> callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(BusinessResponse businessResponse, JSONObject result, String apiName) {
        // Only the error code and message pass on; result and apiName are dropped.
        callback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
    }

    @Override
    public void onSuccess(BusinessResponse businessResponse, JSONObject result, String apiName) {
        // result passes on unchecked, so a null result reaches onSuccess as null.
        callback.onSuccess(result);
    }
}
