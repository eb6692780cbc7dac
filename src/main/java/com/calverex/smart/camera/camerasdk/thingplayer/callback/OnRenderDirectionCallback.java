package com.calverex.smart.camera.camerasdk.thingplayer.callback;

/**
 * Pan directions asked for by swiping or the rocker on the live view; onCancel ends the pan.
 */
public interface OnRenderDirectionCallback {
    void onLeft();

    void onRight();

    void onUp();

    void onDown();

    /**
     * A direction lasts until this call; nothing here times it out.
     */
    void onCancel();
}
