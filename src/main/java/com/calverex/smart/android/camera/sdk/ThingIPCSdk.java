package com.calverex.smart.android.camera.sdk;

import android.util.Log;

import com.calverex.smart.android.camera.sdk.api.IThingIPCCore;
import com.calverex.smart.android.camera.sdk.api.IThingIPCHomeProxy;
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
 * (ICameraP2P) is an instance of the class named by the system property "thing.camera.p2p".
 */
public final class ThingIPCSdk {
    public static final String CAMERA_PROPERTY = "thing.camera.p2p";
    public static final String DEFAULT_CAMERA = "com.calverex.camera.standin.CameraDeviceStandIn";
    private static final String TAG = "ThingIPCSdk";

    private static final IThingIPCCore CORE = devId -> {
        DeviceBean deviceBean = ThingHomeSdk.getDataInstance().getDeviceBean(devId);
        Map<String, Object> skills = deviceBean == null ? null : deviceBean.getSkills();
        int p2pType = skills != null && skills.get("p2pType") instanceof Number ? ((Number) skills.get("p2pType")).intValue() : 4;
        ThingSmartCameraP2P cameraP2P = new ThingSmartCameraP2P(p2pType, devId);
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

    private ThingIPCSdk() {
    }

    public static IThingIPCHomeProxy getHomeProxy() {
        return HOME_PROXY;
    }

    public static IThingIPCCore getCameraInstance() {
        return CORE;
    }

    /**
     * A new camera of the configured class, or null when it can't be made.
     */
    public static ICameraP2P newCamera() {
        String name = System.getProperty(CAMERA_PROPERTY, DEFAULT_CAMERA);
        try {
            return (ICameraP2P) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "no camera " + name, e);
            return null;
        }
    }
}
