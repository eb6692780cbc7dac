package com.calverex.smart.sdk.api;

import com.calverex.smart.sdk.bean.DeviceBean;

/**
 * Outcome of a BLE + Wi-Fi pairing: the paired device, or a code and message.
 */
public interface IMultiModeActivatorListener {
    void onSuccess(DeviceBean deviceBean);

    /**
     * Here the code is an int, and handle comes as a plain Object.
     */
    void onFailure(int code, String message, Object handle);
}
