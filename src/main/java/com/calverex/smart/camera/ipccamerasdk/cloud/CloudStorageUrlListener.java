package com.calverex.smart.camera.ipccamerasdk.cloud;

import com.calverex.smart.android.camera.sdk.ThingIPCSdk;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.camera.middleware.cloud.bean.CloudUrlBean;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.Locale;

public final class CloudStorageUrlListener implements Business.ResultListener<ArrayList<CloudUrlBean>> {
    public final IThingResultCallback callback;
    public final String devId;
    public final long homeId;

    public CloudStorageUrlListener(IThingResultCallback callback, String devId, long homeId) {
        this.callback = callback;
        this.devId = devId;
        this.homeId = homeId;
    }

    @Override
    public final void onSuccess(BusinessResponse response, ArrayList<CloudUrlBean> result, String error) {
        // A null list returns without a call, so in that case the callback never hears back.
        if (result == null) {
            return;
        }
        // The loop does not stop at a match, so a list with two ipc entries calls onSuccess twice.
        for (CloudUrlBean urlBean : result) {
            if ("ipc".equals(urlBean.getKey())) {
                String renderUrl = urlBean.getAppDomain();
                String id = "https://" + renderUrl;
                DeviceBean mDeviceBean = ThingIPCSdk.getHomeProxy().getDataInstance().getDeviceBean(devId);
                String ipcQuery;
                if (mDeviceBean == null) {
                    L.e("CameraCloudManager", "DeviceBean is null");
                    ipcQuery = "?lang=" + Locale.getDefault().getLanguage() + "&serveType=cloud_storage&homeId=" + homeId;
                } else {
                    String uuid = mDeviceBean.getUuid();
                    String deviceId = mDeviceBean.getDevId();
                    // Example: with uuid u1, device id d1, default language en and homeId 5, the
                    // query is
                    // ?instanceId=u1&deviceId=d1&lang=en&serveType=cloud_storage&homeId=5.
                    ipcQuery = "?instanceId=" + uuid + "&deviceId=" + deviceId + "&lang=" + Locale.getDefault().getLanguage() + "&serveType=cloud_storage&homeId=" + homeId;
                }
                if (callback != null) {
                    callback.onSuccess(id + ipcQuery);
                }
            }
        }
    }

    @Override
    public final void onFailure(BusinessResponse response, ArrayList<CloudUrlBean> result, String error) {
        L.e("CameraCloudManager", "getCloudStorageUrl error -" + error);
        if (callback != null) {
            callback.onError("-1301", "");
        }
    }
}
