package com.calverex.smart.android.camera.sdk.api;

import com.calverex.smart.android.camera.sdk.bean.CameraStatus;

/**
 * Told each time a camera's connect/preview status bits change.
 */
public interface ICameraStatusUpdateCallback {
    /**
     * Called with the camera's status object each time the bits change.
     */
    void update(CameraStatus cameraStatus);
}
