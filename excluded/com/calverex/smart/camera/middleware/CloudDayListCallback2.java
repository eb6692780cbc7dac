/*
 * Receives the list of days that have cloud recordings for a device. When the list is non-empty it
 * stores it, sorted, in the shared static day list on CloudCacheManager and then asks the cloud
 * API for the storage secret. It is created by CloudServiceCallback and reaches back through that
 * object for the cache manager, the result listener and the device. A null or empty result sets an
 * error code from toErrorCode and reports an error with an empty code string.
 */
package com.calverex.smart.camera.middleware;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.calverex.smart.camera.middleware.cloud.bean.CloudDayBean;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

import java.util.Collections;

/**
 * 云存储中日期列表回调接收
 *  检测一下数据源情况
 */
public final class CloudDayListCallback2 implements IThingResultCallback {

    public final CloudServiceCallback serviceCallback;

    public CloudDayListCallback2(CloudServiceCallback serviceCallback) {
        this.serviceCallback = serviceCallback;
    }

    @Override
    public final void onError(String errCode, String errMsg) {
        // The server error code goes unchanged to the cache manager's report path, together with
        // the listener held by the service callback.
        serviceCallback.cloudCacheManager.reportError(errCode, serviceCallback.callback);
    }

    @Override
    public final void onSuccess(Object o) {
        JSONArray jsonArray = (JSONArray) o;
        if (jsonArray == null) {
            CloudCacheManager cloudCacheManager = serviceCallback.cloudCacheManager;
            cloudCacheManager.errorCode = CloudCacheManager.toErrorCode(cloudCacheManager, 0);
            CloudServiceCallback cloudServiceCallback = serviceCallback;
            cloudServiceCallback.cloudCacheManager.reportError("", cloudServiceCallback.callback);
            return;
        }
        // The old list is cleared before the field is reassigned, so any other holder of the
        // previous list object sees it empty rather than stale.
        CloudCacheManager.dayList.clear();

        CloudCacheManager.dayList = JSON.parseArray(jsonArray.toJSONString(), CloudDayBean.class);
        if (CloudCacheManager.dayList != null && CloudCacheManager.dayList.size() > 0) {
            // Sorting uses CloudDayBean's natural order. The secret request starts only after the
            // list is sorted, so whatever runs on the key result sees the final list.
            Collections.sort(CloudCacheManager.dayList);
            CloudServiceCallback cloudServiceCallback = serviceCallback;
            CloudCacheManager cloudCacheManager = cloudServiceCallback.cloudCacheManager;
            String devId = cloudServiceCallback.device.getDevId();
            // The key callback gets this object so the key result can reach the same service
            // callback and its listener.
            EncryptKeyCallback keyCallback = new EncryptKeyCallback(this);
            cloudCacheManager.cloudApi.getCloudSecret(devId, new CloudSecretCallback(keyCallback));
            return;
        }
        CloudCacheManager cloudCacheManager2 = serviceCallback.cloudCacheManager;
        cloudCacheManager2.errorCode = CloudCacheManager.toErrorCode(cloudCacheManager2, 0);
        CloudServiceCallback cloudServiceCallback2 = serviceCallback;
        cloudServiceCallback2.cloudCacheManager.reportError("", cloudServiceCallback2.callback);
    }
}
