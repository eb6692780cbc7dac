package com.calverex.smart.sdk.api;

/**
 * Answer of a device to a Wi-Fi signal request.
 */
public interface WifiSignalListener {
    /**
     * The signal comes as a string; parse it before comparing values.
     */
    void onSignalValueFind(String signal);

    void onError(String errorCode, String errorMsg);
}
