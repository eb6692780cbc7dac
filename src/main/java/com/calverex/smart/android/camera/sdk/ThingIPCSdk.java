/*
 * Static entry point of the camera SDK. It hands out one shared camera core, home proxy and P2P
 * module, and a new bare camera on each request. The core looks the device up in the home data,
 * reads its p2pType skill and builds a ThingSmartCameraP2P of that type. The home proxy forwards
 * to ThingHomeSdk, and the P2P module starts the camera engine. The three holders are created
 * once, when the class loads, and are shared by every caller.
 */
package com.calverex.smart.android.camera.sdk;

import com.calverex.smart.android.camera.sdk.api.IThingIPCCore;
import com.calverex.smart.android.camera.sdk.api.IThingP2P;
import com.calverex.smart.android.camera.sdk.api.IThingIPCHomeProxy;
import com.calverex.smart.camera.ThingCameraEngine;
import com.calverex.smart.camera.ipccamerasdk.IPCThingP2PCamera;
import com.calverex.smart.camera.ipccamerasdk.p2p.ICameraP2P;
import com.calverex.smart.camera.middleware.p2p.IThingSmartCameraP2P;
import com.calverex.smart.camera.middleware.p2p.ThingSmartCameraP2P;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.home.sdk.core.ThingHomeDataManager;
import com.calverex.smart.sdk.api.IThingDevice;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.Map;

/**
 * Entry of the IPC SDK. Its camera core makes a ThingSmartCameraP2P per device; the camera under it
 * (ICameraP2P) is an IPCThingP2PCamera over the native camera engine.
 */
public final class ThingIPCSdk {

    private static final IThingIPCCore CORE = devId -> {
        DeviceBean deviceBean = ThingHomeSdk.getDataInstance().getDeviceBean(devId);
        Map<String, Object> skills = deviceBean == null ? null : deviceBean.getSkills();
        // p2pType falls back to 4 when the device is unknown, has no skills, or its skill is
        // missing or not a number. For example, {"p2pType": 2} gives 2, but {"p2pType": "2"} gives
        // 4.
        int p2pType = skills != null && skills.get("p2pType") instanceof Number ? ((Number) skills.get("p2pType")).intValue() : 4;
        ThingSmartCameraP2P cameraP2P = new ThingSmartCameraP2P(p2pType, devId);
        // The handle is returned only after createCameraP2P has been called on it with the same
        // device id.
        cameraP2P.createCameraP2P(devId);
        return cameraP2P;
    };

    private static final IThingIPCHomeProxy HOME_PROXY = new IThingIPCHomeProxy() {
        @Override
        public ThingHomeDataManager getDataInstance() {
            return ThingHomeSdk.getDataInstance();
        }

        @Override
        public IThingDevice newDeviceInstance(String devId) {
            return ThingHomeSdk.newDeviceInstance(devId);
        }
    };

    /**
     * The local id is ignored; each init call goes straight to the engine's initialize.
     */
    private static final IThingP2P P2P = localId -> ThingCameraEngine.getInstance().initialize();

    private ThingIPCSdk() {
    }

    public static IThingIPCHomeProxy getHomeProxy() {
        return HOME_PROXY;
    }

    public static IThingIPCCore getCameraInstance() {
        return CORE;
    }

    /**
     * Unlike the core, this gives a fresh camera on every call, bound to no device.
     */
    public static ICameraP2P newCamera() {
        return new IPCThingP2PCamera();
    }

    /**
     * The P2P module the cameras connect through: initialising it for the signed-in user's local id
     * initialises the camera engine.
     */
    public static IThingP2P getP2P() {
        return P2P;
    }
}
