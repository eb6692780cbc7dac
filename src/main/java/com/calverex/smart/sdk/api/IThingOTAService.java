package com.calverex.smart.sdk.api;

/**
 * Firmware of one device.
 */
public interface IThingOTAService {
    void getFirmwareUpgradeInfo(IGetOtaInfoCallback callback);
}
