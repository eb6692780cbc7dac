package com.calverex.smart.camera.middleware;

/**
 * Told the outcome of the shared connect and of the shared preview start of one camera.
 */
public interface ConnectionListener {
    void onConnectResult(String devId, boolean success, int errorCode);

    /**
     * Unlike onConnectResult this carries no device id, so the listener must know which camera it
     * waits on.
     */
    void onPreviewResult(boolean success, int errorCode);
}
