/*
 * Handles a device's cloud storage service status and starts the next step, a media count query
 * whose result goes to CloudDayListCallback2. It holds the cache manager, the result listener and
 * the device, and later callbacks in the chain read all three through this object. A null result
 * sets error code 10001 and reports an error. An empty object does the same and also marks the
 * status "unServed".
 */
package com.calverex.smart.camera.middleware;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.camera.middleware.cloud.ICloudCacheManagerCallback;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.TimeZone;

/**
 * 云存储信息获取接口回调类
 */
public final class CloudServiceCallback implements IThingResultCallback {

    public final CloudCacheManager cloudCacheManager;

    public final ICloudCacheManagerCallback callback;

    public final DeviceBean device;

    public CloudServiceCallback(CloudCacheManager cloudCacheManager, ICloudCacheManagerCallback callback, DeviceBean device) {
        this.cloudCacheManager = cloudCacheManager;
        this.callback = callback;
        this.device = device;
    }

    @Override
    public final void onError(String errCode, String msg) {
        cloudCacheManager.reportError(errCode, callback);
    }

    @Override
    public final void onSuccess(Object o) {
        JSONObject jsonObject = (JSONObject) o;
        L.d("CameraCloudManager", " o " + jsonObject);
        if (jsonObject == null) {
            cloudCacheManager.errorCode = 10001;
            cloudCacheManager.reportError("", callback);
            return;
        }
        if (jsonObject.size() == 0) {
            cloudCacheManager.servedStatus = "unServed";
            cloudCacheManager.errorCode = 10001;
            cloudCacheManager.reportError("", callback);
            return;
        }
        // servedStatus is saved whatever its value, and the day query then runs even when the
        // status does not say the device is served.
        cloudCacheManager.servedStatus = jsonObject.getString("servedStatus");
        CloudCacheManager cloudCacheManager = this.cloudCacheManager;
        String devId = this.device.getDevId();
        //获取当前时区ID
        String tZone = TimeZone.getDefault().getID();
        CloudDayListCallback2 dayListCallback = new CloudDayListCallback2(this);
        // The day list callback is wrapped before it is handed to the cloud API, and the chain
        // continues from the wrapper's result.
        cloudCacheManager.cloudApi.queryCloudMediaCount(
                devId, tZone, new MediaCountCallbackWrapper(dayListCallback));
    }
}
