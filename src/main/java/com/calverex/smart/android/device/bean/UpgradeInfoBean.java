/*
 * Plain holder for one firmware offer: module type, status code, offered and current version,
 * description, download url, size and md5, each with a getter and setter.
 */
package com.calverex.smart.android.device.bean;

/**
 * Firmware the cloud offers for one module of a device (type 0 = main module).
 */
public class UpgradeInfoBean {
    private int type;
    /**
     * The raw status code; DevUpgradeStatusEnum.of maps it to a stage and maps any unknown code to
     * NONE.
     */
    private int upgradeStatus;
    private String version;
    private String currentVersion;
    private String desc;
    private String url;
    /**
     * The size is kept as text, not as a number, so it must be parsed before any comparison or
     * arithmetic.
     */
    private String fileSize;
    /**
     * Also kept as text; nothing in this class checks it against a download.
     */
    private String md5;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeStatus(int upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
