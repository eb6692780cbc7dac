package com.calverex.smart.android.device.enums;

/**
 * The stages of a firmware upgrade, by the code the cloud and the device use.
 */
public enum DevUpgradeStatusEnum {
    NONE(0),
    READY(1),
    UPGRADING(2),
    SUCCESS(3),
    FAILURE(4);

    /**
     * The wire code; of() maps a code back to its stage.
     */
    public final int status;

    DevUpgradeStatusEnum(int status) {
        this.status = status;
    }

    /**
     * An unknown code is taken as no upgrade.
     */
    public static DevUpgradeStatusEnum of(int status) {
        for (DevUpgradeStatusEnum value : values()) {
            if (value.status == status) {
                return value;
            }
        }
        // A new or garbled code reads as NONE rather than throwing.
        return NONE;
    }
}
