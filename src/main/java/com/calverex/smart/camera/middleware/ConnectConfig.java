package com.calverex.smart.camera.middleware;

import com.calverex.smart.camera.ipccamerasdk.bean.CameraInfoBean;

/**
 * What one connect call asked for: the device, and the P2P type or camera info it named (-1 and
 * null when it named none).
 */
public final class ConnectConfig {
    public final String devId;
    /**
     * -1 when the call named no P2P type. All fields are final, so a config never changes after it
     * is built.
     */
    public final int p2pType;
    public final CameraInfoBean cameraInfoBean;

    public ConnectConfig(String devId, int p2pType, CameraInfoBean cameraInfoBean) {
        this.devId = devId;
        this.p2pType = p2pType;
        this.cameraInfoBean = cameraInfoBean;
    }
}
