package com.calverex.smart.home.sdk.bean;

/**
 * One entry of a home's device order: a device or group id and its biz type (6 = device).
 */
public class DeviceAndGroupInHomeBean {
    /**
     * bizId is a string for both devices and groups, though group ids elsewhere are long.
     */
    private String bizId;
    private int bizType;

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }
}
