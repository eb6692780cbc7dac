package com.calverex.smart.camera.camerasdk.thingplayer.callback;

/**
 * Old gesture listener of the live view: told when a tap ends.
 */
public interface OnCameraGestureListener {
    /**
     * Only the end of a tap is reported; no position comes with it.
     */
    void onActionUp();
}
