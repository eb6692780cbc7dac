package com.calverex.smart.camera;

import com.calverex.smart.camera.api.ThingCameraConstants;
import com.calverex.smart.camera.api.ThingCameraInterface;
import com.calverex.smart.camera.api.ThingCameraListener;
import com.calverex.smart.camera.v2.MediaCameraImpl;

/**
 * Makes the native engine's cameras.
 */
public final class ThingCamera {
    private ThingCamera() {
    }

    /**
     * A camera for the device's P2P id of the given P2P type; the engine reports its frames and
     * session changes to the listener.
     */
    public static ThingCameraInterface createCamera(String did, ThingCameraConstants.P2PType type, String pid, ThingCameraListener listener) {
        // Each call builds a new MediaCameraImpl; nothing is cached per device here.
        return new MediaCameraImpl(did, type, pid, listener);
    }
}
