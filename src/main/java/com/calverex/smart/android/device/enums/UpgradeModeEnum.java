package com.calverex.smart.android.device.enums;

/**
 * How a firmware upgrade is carried out, by the code the cloud uses.
 */
public enum UpgradeModeEnum {
    NORMAL(0);

    public final int mode;

    UpgradeModeEnum(int mode) {
        this.mode = mode;
    }

    /**
     * An unknown code gives null.
     */
    public static UpgradeModeEnum of(int mode) {
        for (UpgradeModeEnum value : values()) {
            if (value.mode == mode) {
                return value;
            }
        }
        // Unlike DevUpgradeStatusEnum.of there is no fallback, so callers must handle null.
        return null;
    }
}
