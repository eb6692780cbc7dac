/*
 * Mutable set of four flags for a camera's connection and preview, all false until set. Each
 * setter changes only its own field, and nothing here ties the flags together, for example
 * clearing isDoingConnect when isConnected is set.
 */
package com.calverex.smart.android.camera.sdk.bean;

public class CameraStatus {
    /**
     * 是否正在连接
     */
    private boolean isDoingConnect;

    /**
     * 是否最终连接
     */
    private boolean isConnected;

    /**
     * 是否开启预览
     */
    private boolean isRequestPreview;


    /**
     * 是否正在预览
     */
    private boolean isPreview;


    public boolean isConnected() {
        return isConnected;
    }

    public boolean isDoingConnect() {
        return isDoingConnect;
    }

    public boolean isPreview() {
        return isPreview;
    }

    public boolean isRequestPreview() {
        return isRequestPreview;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public void setDoingConnect(boolean doingConnect) {
        isDoingConnect = doingConnect;
    }

    public void setPreview(boolean preview) {
        isPreview = preview;
    }

    public void setRequestPreview(boolean requestPreview) {
        isRequestPreview = requestPreview;
    }

    /**
     * Prints all four flags in field order, which suits logging state changes.
     */
    @Override
    public String toString() {
        return "CameraStatus{" +
                "isDoingConnect=" + isDoingConnect +
                ", isConnected=" + isConnected +
                ", isRequestPreview=" + isRequestPreview +
                ", isPreview=" + isPreview +
                '}';
    }
}
