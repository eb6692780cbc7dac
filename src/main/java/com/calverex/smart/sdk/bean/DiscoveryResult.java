/*
 * Record with public fields describing a device found during discovery. It holds a BLE result and
 * an MDNS result side by side with a DiscoveryType tag, and nothing here ties the tag to which
 * result is set. Its DiscoveryType enum is a separate type from ConnectResult.DiscoveryType, even
 * though the constants are the same.
 */
package com.calverex.smart.sdk.bean;

import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;

import java.io.Serializable;

public class DiscoveryResult implements Serializable {

    public DiscoveryType discoveryType;
    public long nodeId;
    public BleDiscoveryResult bleResult;
    public MatterDiscoveryInfo mdnsResult;

    public boolean containTCAS;

    public boolean isThingMatter;

    public boolean thingActive;

    public MatterFeatureInfo featureInfo = new MatterFeatureInfo();

    public MatterDeviceTypeEnum deviceType;

    public String thingProductId;

    @Override
    public String toString() {
        return "DiscoveryResult{" +
                "discoveryType=" + discoveryType +
                ", nodeId=" + nodeId +
                ", bleResult=" + bleResult +
                ", mdnsResult=" + mdnsResult +
                ", thingProductId=" + thingProductId +
                '}';
    }

    public enum DiscoveryType {
        BLE,
        MDNS,
    }

    public static class BleDiscoveryResult extends BaseDiscoveryInfo{
        /**
         * connectionId is fixed by the constructor, while discriminator stays 0 until assigned.
         */
        public BleDiscoveryResult(int connectionId) {
            this.connectionId = connectionId;
        }

        public int connectionId;

        public int discriminator;
    }

}
