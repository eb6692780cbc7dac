/*
 * Schedules a background pass that collects a home's owned and shared devices with access type 2
 * and asks the device plugin to fetch each one's thing model by product id and version.
 */
package com.calverex.sdk.home;

import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

public class DeviceModelPrefetcher {
    public IThingDevicePlugin devicePlugin;

    public void schedulePrefetch(long homeId) {
        // Returns at once; the work runs later on ThingExecutor's single-thread executor, and
        // callers get no result or completion signal.
        ThingExecutor.getInstance().executeSingleThread(() -> prefetchThingModels(homeId));
    }

    public DeviceModelPrefetcher() {
        devicePlugin = PluginManager.service(IThingDevicePlugin.class);
    }

    private void prefetchThingModels(long homeId) {
        HomeBean home = new HomeBean();
        home.setHomeId(homeId);
        // Owned and shared matches are merged into one list, so a device present in both lists is
        // requested twice.
        List<DeviceBean> matterDeviceList = new ArrayList<>();
        for (DeviceBean device : home.getDeviceList()) {
            if (device.getAccessType() == 2) {
                matterDeviceList.add(device);
            }
        }
        for (DeviceBean device : home.getSharedDeviceList()) {
            if (device.getAccessType() == 2) {
                matterDeviceList.add(device);
            }
        }
        for (DeviceBean device : matterDeviceList) {
            // The callback is null, so nothing here waits for the model or reads it.
            devicePlugin.getThingSmartDeviceInstance().getThingModelWithProductId(device.productId,
                    device.getProductVer(), null);
        }
    }
}
