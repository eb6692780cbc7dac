/*
 * Mutable record with public fields describing a device reached for commissioning. It holds how
 * the device was found (BLE or MDNS), its address and port, ids, node id, feature bits, Wi-Fi scan
 * results, device type and gateway id. Callers read and write the fields directly; no accessors
 * exist.
 */
package com.calverex.smart.sdk.bean;

import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;

import java.io.Serializable;
import java.util.List;

public class ConnectResult implements Serializable {

    public enum DiscoveryType {
        BLE,
        MDNS,
    }

    /**
     * Each instance gets its own MatterFeatureInfo with every bit clear, so its bit queries return
     * false until flags are assigned.
     */
    public MatterFeatureInfo featureInfo = new MatterFeatureInfo();

    public DiscoveryType discoveryType;
    public boolean isThingMatter;

    public String ipAddress;
    public int port;
    public String uuid;
    public String thingProductId;
    public List<WiFiScanResult> wiFiScanResultList;

    public long nodeId;

    public boolean containTCAS;

    public boolean thingActive;

    public MatterDeviceTypeEnum typeEnum;

    /* 对网关的连接 */
    public String gwId;

    @Override
    public String toString() {
        return "ConnectResult{" +
                "discoveryType=" + discoveryType +
                ", ipAddress='" + ipAddress + '\'' +
                ", port=" + port +
                ", uuid='" + uuid + '\'' +
                ", thingProductId='" + thingProductId + '\'' +
                ", wiFiScanResultList.size='" + (wiFiScanResultList == null ? null : wiFiScanResultList.size()) + '\'' +
                ", nodeId=" + nodeId +
                ", typeEnum=" + typeEnum +
                ", gwId='" + gwId + '\'' +
                '}';
    }
}
