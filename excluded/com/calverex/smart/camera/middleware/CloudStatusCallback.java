/*
 * Finishes a cloud-status request by reaching the shared CloudCacheManager and the result callback
 * through cloudRequest.owner.service. On success it records the status JSON and the computed
 * status.
 */
package com.calverex.smart.camera.middleware;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

public final class CloudStatusCallback implements IThingResultCallback {

    public final EncryptKeyCallback cloudRequest;

    public CloudStatusCallback(EncryptKeyCallback encryptKeyCallback) {
        this.cloudRequest = encryptKeyCallback;
    }


    @Override
    public void onError(String errorCode, String errorMessage) {
        // The server error code is forwarded unchanged.
        cloudRequest.owner.service.cloudCacheManager.notifyFailure(errorCode, cloudRequest.owner.service.callback);
    }

    @Override
    public void onSuccess(Object result) {
        JSONObject jsonObject = (JSONObject) result;
        if (jsonObject == null) {
            // A null payload sets the fixed status 10101 without calling computeStatus and reports
            // failure with an empty code.
            cloudRequest.owner.service.cloudCacheManager.status = 10101;
            cloudRequest.owner.service.cloudCacheManager.notifyFailure("", cloudRequest.owner.service.callback);
            return;
        }

        cloudRequest.owner.service.cloudCacheManager.cloudStatusJson = jsonObject.toJSONString();
        // cloudStatusJson is stored first, then status is computed with 1 and the new value is
        // reported.
        cloudRequest.owner.service.cloudCacheManager.status = CloudCacheManager.computeStatus(cloudRequest.owner.service.cloudCacheManager, 1);
        cloudRequest.owner.service.callback.getCloudStatusSuccess(cloudRequest.owner.service.cloudCacheManager.status);
    }
}
