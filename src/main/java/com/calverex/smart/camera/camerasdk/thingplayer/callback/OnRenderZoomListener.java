package com.calverex.smart.camera.camerasdk.thingplayer.callback;

/**
 * Told the live view's scale mode and scale after a zoom.
 */
public interface OnRenderZoomListener {
    /**
     * freeStatus is the scale mode passed as a float; currentVideoScale is the scale itself.
     */
    void onZoomFree(float freeStatus, float currentVideoScale);
}
