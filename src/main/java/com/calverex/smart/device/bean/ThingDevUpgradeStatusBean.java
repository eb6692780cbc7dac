/*
 * A mutable holder for one upgrade status, with a getter and setter per field and no logic.
 * Nothing here checks ranges or ties fields together, so whoever fills it sets the status,
 * progress and error fields each on its own.
 */
package com.calverex.smart.device.bean;

import com.calverex.smart.android.device.enums.DevUpgradeStatusEnum;
import com.calverex.smart.android.device.enums.UpgradeModeEnum;

/**
 * Where a device's firmware upgrade stands: its status, progress and, on failure, why.
 */
public class ThingDevUpgradeStatusBean {
    /**
     * DeviceMessageChannel.dispatchUpgradeStatus looks up OTA listeners by this id in a
     * ConcurrentHashMap, whose get throws on a null key, so a bean without a device id fails
     * there.
     */
    private String devId;
    private DevUpgradeStatusEnum status;
    /**
     * Stored as given, with no clamping to 0 to 100; readers get exactly what the sender set, and
     * 0 when it is unset.
     */
    private int progress;
    private int firmwareType;
    private String statusText;
    private String statusTitle;
    /**
     * Bean-style mappers see this property as upgradeModelEnum, after the accessor names, not as
     * the name of its type.
     */
    private UpgradeModeEnum upgradeModelEnum;
    private int remainTime;
    /**
     * Both error fields stay null unless set, so a status with no failure details carries null
     * here rather than an empty string.
     */
    private String errorCode;
    private String errorMsg;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public DevUpgradeStatusEnum getStatus() {
        return status;
    }

    public void setStatus(DevUpgradeStatusEnum status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getFirmwareType() {
        return firmwareType;
    }

    public void setFirmwareType(int firmwareType) {
        this.firmwareType = firmwareType;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getStatusTitle() {
        return statusTitle;
    }

    public void setStatusTitle(String statusTitle) {
        this.statusTitle = statusTitle;
    }

    public UpgradeModeEnum getUpgradeModelEnum() {
        return upgradeModelEnum;
    }

    public void setUpgradeModelEnum(UpgradeModeEnum upgradeModelEnum) {
        this.upgradeModelEnum = upgradeModelEnum;
    }

    public int getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(int remainTime) {
        this.remainTime = remainTime;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
