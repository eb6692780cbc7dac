package com.renlaro.android.hholove.impl;

import com.calverex.smart.sdk.bean.DeviceBean;

/**
 * One device of the home: its bean and, for a camera, its camera model.
 */
public interface IDeviceModel {
    String getId();

    DeviceBean getDevice();

    /**
     * Null for a device that is no camera.
     */
    FeederCameraDeviceModel getCameraModel();
}
