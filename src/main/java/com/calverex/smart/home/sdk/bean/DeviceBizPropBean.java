package com.calverex.smart.home.sdk.bean;

/**
 * A device's business properties as the home cache keeps them: its id and its OTA upgrade status.
 */
public class DeviceBizPropBean {
    private String devId;
    private int otaUpgradeStatus;

    public String getDevId() {
        return devId;
    }

    public void setOtaUpgradeStatus(int otaUpgradeStatus) {
        this.otaUpgradeStatus = otaUpgradeStatus;
    }
}
