package com.calverex.smart.android.camera.sdk.api;

import com.calverex.smart.camera.middleware.p2p.IThingSmartCameraP2P;
import com.calverex.smart.p2p.ThingP2PSdk;
import com.calverex.smart.p2p.toolkit.api.IBuilder;

/**
 * The camera part of the IPC SDK: makes the camera handle for a device; its P2P layer is built with
 * the P2P SDK's builder.
 */
public interface IThingIPCCore {
    IThingSmartCameraP2P createCameraP2P(String devId);

    default IBuilder getBuilderInstance() {
        return ThingP2PSdk.getP2PBuilder();
    }
}
