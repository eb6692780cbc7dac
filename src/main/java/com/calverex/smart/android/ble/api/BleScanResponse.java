package com.calverex.smart.android.ble.api;

/**
 * Receives each device a BLE scan finds.
 */
public interface BleScanResponse {
    /**
     * Gets the details of each device the scan finds.
     */
    void onResult(ScanDeviceBean bean);
}
