package com.calverex.smart.android.camera.sdk.api;

import com.calverex.smart.camera.base.ThingIPCBase;
import com.calverex.smart.camera.middleware.p2p.IThingSmartCameraP2P;

/**
 * The camera part of the IPC SDK: makes the camera handle for a device.
 */
public interface IThingIPCCore {
    IThingSmartCameraP2P createCameraP2P(String devId);

    /**
     * The default returns ThingIPCBase's builder, so implementations need only supply
     * createCameraP2P.
     */
    default ThingIPCBase.Builder getBuilderInstance() {
        return ThingIPCBase.getBuilderInstance();
    }
}
