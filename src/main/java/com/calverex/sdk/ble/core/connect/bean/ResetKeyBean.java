/*
 * Data holder for a reset-key reply. ResetScanDeviceManager reads errorCode and bindStatus from it
 * to pick a business code. It reads resetKey and random directly from the public fields and copies
 * them into the result.
 */
package com.calverex.sdk.ble.core.connect.bean;

public class ResetKeyBean {

    /**
     * These three are public and read without accessors; resetKey also has a getter and setter,
     * but random and encryptedAuthKey do not.
     */
    public String encryptedAuthKey;
    public String random;
    public String resetKey;
    private String name;
    /**
     * ResetScanDeviceManager compares this against "DEVICE_ALREADY_BIND" and
     * "GUEST_NOT_SUPPORT_STRONG_BIND" to decide whether a key is returned.
     */
    private String errorCode;
    private String devId;
    private String iconUrl;
    private String errorMsg;
    /**
     * Picks 207229 when true or 207230 when false in ResetScanDeviceManager.
     */
    private boolean bindStatus;
    public String getDevId() {
        return devId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getResetKey() {
        return resetKey;
    }

    public boolean isBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(boolean bindStatus) {
        this.bindStatus = bindStatus;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResetKey(String resetKey) {
        this.resetKey = resetKey;
    }

    @Override
    public String toString() {
        // The output includes resetKey, random and encryptedAuthKey, whereas the onSuccess log in
        // ResetScanDeviceManager prints only errorCode.
        return "ResetKeyBean{" +
                "encryptedAuthKey='" + encryptedAuthKey + '\'' +
                ", random='" + random + '\'' +
                ", resetKey='" + resetKey + '\'' +
                ", name='" + name + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", devId='" + devId + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", bindStatus=" + bindStatus +
                '}';
    }
}
