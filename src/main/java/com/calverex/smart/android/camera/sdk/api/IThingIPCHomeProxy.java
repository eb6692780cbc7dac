package com.calverex.smart.android.camera.sdk.api;

import com.calverex.smart.home.sdk.core.ThingHomeDataManager;
import com.calverex.smart.sdk.api.IThingDevice;

/**
 * The home SDK as the IPC SDK reaches it (ThingIPCSdk.getHomeProxy()).
 */
public interface IThingIPCHomeProxy {
    ThingHomeDataManager getDataInstance();

    /**
     * Gives a device handle for one device id.
     */
    IThingDevice newDeviceInstance(String devId);
}
