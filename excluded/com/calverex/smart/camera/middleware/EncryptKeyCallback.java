/*
 * Handles the reply to an encryption-key request in the cloud chain owned by
 * CloudDayListCallback2. On success it stores the key on the shared cloud cache manager. It then
 * requests authority for the device with a CloudStatusCallback that points back to this object.
 * Every failure ends in the cache manager's notifyError, which receives the owner's original
 * callback.
 */
package com.calverex.smart.camera.middleware;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

public final class EncryptKeyCallback implements IThingResultCallback {
    public final CloudDayListCallback2 owner;

    public EncryptKeyCallback(CloudDayListCallback2 cloudCallback) {
        this.owner = cloudCallback;
    }

    @Override
    public final void onError(String str, String str2) {
        // Passes the server's code and message straight on; unlike the success-path failures,
        // errorCode is not set here.
        this.owner.serviceCallback.cloudCacheManager.notifyError(str, this.owner.serviceCallback.callback);
    }

    @Override
    public final void onSuccess(Object obj) {
        JSONObject parseObject = (JSONObject) obj;
        // A null reply, or an empty "encryptKey", sets errorCode 10100 and reports an empty
        // message. The authority request runs only after a non-empty key has been stored.
        if (parseObject == null) {
            this.owner.serviceCallback.cloudCacheManager.errorCode = 10100;
            this.owner.serviceCallback.cloudCacheManager.notifyError("", this.owner.serviceCallback.callback);
            return;
        }
        this.owner.serviceCallback.cloudCacheManager.encryptKey = parseObject.getString("encryptKey");
        if (!TextUtils.isEmpty(this.owner.serviceCallback.cloudCacheManager.encryptKey)) {
            this.owner.serviceCallback.cloudCacheManager.cloudApi.getAuthorityGet1(this.owner.serviceCallback.device.getDevId(), new CloudStatusCallback(this));
            return;
        }
        this.owner.serviceCallback.cloudCacheManager.errorCode = 10100;
        this.owner.serviceCallback.cloudCacheManager.notifyError("", this.owner.serviceCallback.callback);
    }
}
