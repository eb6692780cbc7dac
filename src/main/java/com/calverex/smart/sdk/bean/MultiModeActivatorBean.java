package com.calverex.smart.sdk.bean;

import com.calverex.smart.android.ble.api.ScanDeviceBean;

import java.util.Map;

/**
 * One BLE + Wi-Fi pairing: the device (uuid, address or mac), the network it is to join, the
 * pairing token of the home it is to join and how long the pairing may take (ms).
 */
public class MultiModeActivatorBean {
    /**
     * Fields are public with no setters; only scanDeviceBean has a getter.
     */
    public int deviceType;
    public String uuid;
    public String address;
    public String mac;
    public String productId;
    public String devId;
    public String ssid;
    public String pwd;
    public String token;
    public long homeId;
    /**
     * In ms; both timeout and homeId are 0 when left unset.
     */
    public long timeout;
    public Map<String, Object> extendsData;
    public ScanDeviceBean scanDeviceBean;

    public ScanDeviceBean getScanDeviceBean() {
        return scanDeviceBean;
    }
}
