/*
 * Plain mutable holder for commissioning details: device type, IP address, passcode, port, product
 * ID and vendor ID, each behind a getter and setter. The setters store values unchanged and do not
 * validate them. Unlike SetupPayload, it does not implement Serializable.
 */
package com.calverex.sdk.matter.bean;

import java.net.InetAddress;

/**
 * 配网信息。
 */
public class CommissionInfo {
    /**
     * getter：getDeviceType, setter：setDeviceType
     * 设备种类。
     */
    private int deviceType;
    /**
     * getter：getIpAddress, setter：setIpAddress
     * IP 地址。
     */
    private InetAddress ipAddress;
    /**
     * getter：getPasscode, setter：setPasscode
     * 通行码。
     */
    private long passcode;
    /**
     * getter：getPort, setter：setPort
     * 端口。
     */
    private int port;
    /**
     * getter：getProductId, setter：setProductId
     * 产品 ID。
     */
    private int productId;
    /**
     * getter：getVendorId, setter：setVendorId
     * 厂商 ID。
     */
    private int vendorId;

    public int getDeviceType() {
        return deviceType;
    }

    public InetAddress getIpAddress() {
        return ipAddress;
    }

    public long getPasscode() {
        return passcode;
    }

    public int getPort() {
        return port;
    }

    public int getProductId() {
        return productId;
    }

    public int getVendorId() {
        return vendorId;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setIpAddress(InetAddress ipAddress) {
        // Stores the reference as given. A null address stays null, and toString prints it as
        // null.
        this.ipAddress = ipAddress;
    }

    public void setPasscode(long passcode) {
        this.passcode = passcode;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }


    @Override
    public String toString() {
        // Fields print in a different order from their declarations, starting with passcode. Keep
        // this in mind if anything parses this text.
        return "CommissionInfo{" +
                "passcode=" + passcode +
                ", ipAddress=" + ipAddress +
                ", port=" + port +
                ", productId=" + productId +
                ", vendorId=" + vendorId +
                ", deviceType=" + deviceType +
                '}';
    }
}
