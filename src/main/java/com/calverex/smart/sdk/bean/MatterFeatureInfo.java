/*
 * Keeps four int bit sets (flag, capability, config, msv) and names bit positions with constants.
 * Each query shifts its field right by the position and tests the low bit. config is the only
 * field with a setter that sets a bit; the other fields are assigned directly.
 */
package com.calverex.smart.sdk.bean;

import java.io.Serializable;

public class MatterFeatureInfo implements Serializable {

    public static final int FLAG_BIT_0_THREAD = 0;
    public static final int FLAG_BIT_1_WIFI = 1;
    public static final int FLAG_BIT_2_GW = 2;
    public static final int FLAG_BIT_3_BLE = 3;
    // 配置方式 - 是否使用 std matter 协议进行配网
    public static final int CONFIG_FROM_MATTER_SUPPORT = 0;
    // 配置方式 - 是否使用蓝牙网关进行配网
    public static final int CONFIG_BLE_GATEWAY = 1;

    public static final int CAPABILITY_BIT_0_SUPPORT_5G = 0;
    public static final int FLAG_BIT_7_BLE_ACTIVATED = 7;

    public int flag = 0b0;
    public int capability = 0b0;
    public int config = 0b0;
    public int msv = 0b0;

    public void setConfigBitEnable(int bitPos) {
        // ORs in one bit and never clears any. For example, config 0 with bitPos
        // CONFIG_BLE_GATEWAY (1) gives 0b10 = 2, and calling it again leaves 2.
        this.config = this.config | (0b1 << bitPos);
    }

    public boolean isCapabilityValueEnable(int bitPos) {
        // Shift, then mask. For example, capability 5 (0b101) with bitPos 2 gives 1, which returns
        // true, while bitPos 1 gives false. Java uses only the low 5 bits of the shift count, so
        // bitPos 32 reads bit 0.
        return (capability >> bitPos & 0b1) > 0;
    }

    public boolean isFlagValueEnable(int bitPos) {
        return (flag >> bitPos & 0b1) > 0;
    }

    public boolean isConfigEnable(int bitPos) {
        return (config >> bitPos & 0b1) > 0;
    }


    @Override
    public String toString() {
        return "Info{" +
                "flag=" + flag +
                ", capability=" + capability +
                ", msv=" + msv +
                ", config=" + config +
                '}';
    }
}
