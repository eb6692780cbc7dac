package com.calverex.smart.camera;

import com.calverex.smart.camera.api.ThingCameraEngineInterface;
import com.calverex.smart.camera.v2.CameraEngineProxy;

/**
 * Entry to the camera engine: one CameraEngineProxy over the native engine for the process.
 */
public final class ThingCameraEngine {
    private ThingCameraEngine() {
    }

    /**
     * synchronized, so two first callers can't each build a proxy. The instance lives in
     * CameraEngineProxy's static field.
     */
    public static synchronized ThingCameraEngineInterface getInstance() {
        if (CameraEngineProxy.engineInstance == null) {
            CameraEngineProxy.engineInstance = new CameraEngineProxy();
        }
        return CameraEngineProxy.engineInstance;
    }
}
