/*
 * Plain data holder for a bind result: whether the device is bound, whether the query succeeded,
 * and the uuid, mac and failure reason, with accessors and a toString.
 */
package com.calverex.sdk.ble.core.connect.bean;

public class BindStatusBean {
    /**
     * Explicitly starts false; success also starts false, as the language default.
     */
    private boolean deviceBind = false;
    private boolean success;
    private String uuid;
    private String mac;
    private String failReason;

    public String getFailReason() {
        return failReason;
    }

    public String getMac() {
        return mac;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isDeviceBind() {
        return deviceBind;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setDeviceBind(boolean deviceBind) {
        this.deviceBind = deviceBind;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // All five fields are printed, and unset strings appear as 'null'.
        return "BindStatusBean{" +
                "deviceBind=" + deviceBind +
                ", success=" + success +
                ", uuid='" + uuid + '\'' +
                ", mac='" + mac + '\'' +
                ", failReason='" + failReason + '\'' +
                '}';
    }
}
