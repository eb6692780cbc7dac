package com.calverex.smart.camera.middleware;

/**
 * Told of a new status value for a camera id.
 */
public interface CameraStatusListener {
    /**
     * Both ids and status are raw ints.
     */
    void onEvent(int cameraId, int status);
}
