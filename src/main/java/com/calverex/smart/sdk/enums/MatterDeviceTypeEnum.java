package com.calverex.smart.sdk.enums;

/**
 * The kind of a discovered Matter device, as the discovery and connect beans carry it.
 */
public enum MatterDeviceTypeEnum {
}
