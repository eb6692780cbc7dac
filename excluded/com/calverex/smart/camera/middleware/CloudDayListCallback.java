/*
 * Handles the cloud-day list response for a device. It stores the parsed days in
 * CloudCacheManager's shared static list, reports them, and only then starts the cloud-secret
 * request, so the day list is always delivered before the secret is fetched.
 */
package com.calverex.smart.camera.middleware;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.calverex.smart.camera.middleware.cloud.ICloudCacheManagerCallback;
import com.calverex.smart.camera.middleware.cloud.bean.CloudDayBean;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CloudDayListCallback implements IThingResultCallback {

    public final CloudCacheManager manager;

    public final String devId;

    public final ICloudCacheManagerCallback callback;

    public CloudDayListCallback(CloudCacheManager cloudCacheManager, ICloudCacheManagerCallback iCloudCacheManagerCallback, String str) {
        this.manager = cloudCacheManager;
        this.callback = iCloudCacheManagerCallback;
        this.devId = str;
    }


    @Override
    public void onError(String errorCode, String errorMessage) {
        L.d("CameraCloudManager", "  Throwable   ++ ++++" + errorCode);
        // The server error code is only logged; the caller always receives the fixed code 10010.
        this.callback.onError(10010);
    }

    @Override
    public void onSuccess(Object result) {
        JSONArray jsonArray = (JSONArray) result;
        // clear() empties the previous list object in place before the field is replaced, so any
        // holder of that earlier list sees it emptied.
        CloudCacheManager.cloudDayList.clear();
        List list = jsonArray == null ? new ArrayList() : JSON.parseArray(jsonArray.toJSONString(), CloudDayBean.class);
        CloudCacheManager.cloudDayList = list;
        // A null or empty result computes status with 0 and reports failure with an empty error
        // code, so no secret is requested.
        if (list == null || list.size() <= 0) {
            CloudCacheManager cloudCacheManager = this.manager;
            cloudCacheManager.status = CloudCacheManager.computeStatus(cloudCacheManager, 0);
            this.manager.notifyFailure("", this.callback);
            return;
        }
        // Sorting uses the beans' natural order and happens before the list is handed to the
        // callback.
        Collections.sort(CloudCacheManager.cloudDayList);
        this.callback.getCloudDayList(CloudCacheManager.cloudDayList);
        this.manager.cloudBusiness.getCloudSecret(this.devId, new CloudSecretCallback(new CloudSecretFetcher(this)));
    }




}
