/*
 * Adapts the network result of the cloud secret request to an IThingResultCallback. On success it
 * reads the "encryptKey" field, caches it on the CameraMessageManager as storageSecret and passes
 * it on. On failure it forwards the response's error code and message.
 */
package com.calverex.smart.camera.middleware;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

/**
 * CloudSecret 请求结果监听
 *
 */
public final class CloudSecretListener implements Business.ResultListener {
    public final IThingResultCallback callback;
    public final CameraMessageManager manager;

    public CloudSecretListener(CameraMessageManager manager, CameraMessageManager.AlarmListCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void onFailure(BusinessResponse response, Object o, String s) {
        JSONObject jsonObject = (JSONObject) o;
        // With no response object, the failure falls back to code -1301 and a fixed message.
        String errorCode = String.valueOf(-1301);
        String errorMsg = "getCloudSecret error";
        if (response != null) {
            errorCode = response.getErrorCode();
            errorMsg = response.getErrorMsg();
        }
        callback.onError(errorCode, errorMsg);
    }

    @Override
    public final void onSuccess(BusinessResponse response, Object o, String s) {
        JSONObject jsonObject = (JSONObject) o;
        // The secret is stored on the manager before the callback runs, so the callback can also
        // read it from there.
        manager.storageSecret = jsonObject.getString("encryptKey");
        callback.onSuccess(manager.storageSecret);
    }
}
