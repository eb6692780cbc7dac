/*
 * Walks the cloud URL list returned by a Business request and acts only on entries whose key is
 * "ipc". For such an entry it reads the app domain, the device's uuid and id, and the default
 * language. The failure path only logs the API name under the CameraCloudManager tag.
 */
package com.calverex.smart.camera.middleware;

import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.camera.middleware.cloud.bean.CloudUrlBean;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class CloudUrlResultListener implements Business.ResultListener {
    public final DeviceBean deviceBean;

    /**
     * Only the device bean is kept; the string argument is ignored.
     */
    public CloudUrlResultListener(DeviceBean bean, String str) {
        this.deviceBean = bean;
    }

    @Override
    public final void onSuccess(BusinessResponse businessResponse, Object result, String apiName) {
        // A null result returns at once. Each element is cast to CloudUrlBean, so a list holding
        // any other type throws ClassCastException.
        ArrayList arrayList = (ArrayList)result;
        if (arrayList == null) {
            return;
        }
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            CloudUrlBean cloudUrlBean = (CloudUrlBean) it.next();
            if ("ipc".equals(cloudUrlBean.getKey())) {
                // The values are read but not used further
                cloudUrlBean.getAppDomain();
                // A null device bean ends the whole loop at the first "ipc" entry, so later
                // entries are never examined.
                if (this.deviceBean == null) {
                    L.e("CameraCloudManager", "DeviceBean is null");
                    return;
                }
                this.deviceBean.getUuid();
                this.deviceBean.getDevId();
                Locale.getDefault().getLanguage();
            }
        }
    }

    @Override
    public final void onFailure(BusinessResponse businessResponse, Object result, String apiName) {
        ArrayList arrayList = (ArrayList)result;
        // Only the API name reaches the log; the cast result is not included.
        L.e("CameraCloudManager", "getCloudStorageUrl error -" + apiName);
    }
}
