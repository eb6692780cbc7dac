package com.calverex.smart.android.device.enums;

/**
 * What a timer belongs to; the type is sent to the cloud as bizType.
 */
public enum TimerDeviceTypeEnum {
    /**
     * DEVICE is the only value and sends bizType 0.
     */
    DEVICE(0);

    private final int type;

    TimerDeviceTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
