package com.calverex.smart.camera.ipccamerasdk.monitor;

/**
 * Told when the live view is tapped.
 */
public interface MonitorClickCallback {
    /**
     * No tap position is passed, only the fact of the tap.
     */
    void onClick();
}
