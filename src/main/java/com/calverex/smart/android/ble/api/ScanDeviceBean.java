/*
 * A plain mutable holder: each getter returns the value its setter stored, with no checks or
 * conversion. The string fields start null and the two ints start at 0 until they are set.
 */
package com.calverex.smart.android.ble.api;

/**
 * A device found by a BLE scan: what its advertisement tells (product, uuid, capability) and where
 * it was heard (address).
 */
public class ScanDeviceBean {
    /**
     * Nothing here ties id, uuid, mac and address together, so any of them may be null while the
     * others are set.
     */
    private String id;
    private String name;
    private String productId;
    private String uuid;
    private String mac;
    private String address;
    private int flag;
    private String configType;
    private int deviceType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Any int is accepted here; no range is enforced.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /**
     * Any int is stored as given; 0 is also the value of a bean whose type was never set.
     */
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
