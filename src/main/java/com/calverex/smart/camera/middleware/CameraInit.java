package com.calverex.smart.camera.middleware;

import com.calverex.smart.camera.ThingCameraSDKManager;
import com.calverex.smart.camera.chaos.middleware.MiddlewareUtils;

/**
 * Readies the camera SDK before a camera or player is made: gives the SDK manager the app context
 * when it has none yet (it loads before the app has one).
 */
public final class CameraInit {
    private CameraInit() {
    }

    /**
     * Synchronized so two first callers can't race. A context that is already set is never
     * replaced.
     */
    public static synchronized void init() {
        if (ThingCameraSDKManager.appContext == null) {
            ThingCameraSDKManager.appContext = MiddlewareUtils.getContext();
        }
    }
}
