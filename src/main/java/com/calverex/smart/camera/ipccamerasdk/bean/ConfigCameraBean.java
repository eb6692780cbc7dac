package com.calverex.smart.camera.ipccamerasdk.bean;

/**
 * What a camera needs to be created: the device id, its P2P id and its P2P type.
 */
public class ConfigCameraBean {
    private String devId;
    private String p2pId;
    private int p2pType;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getP2pId() {
        return p2pId;
    }

    public void setP2pId(String p2pId) {
        this.p2pId = p2pId;
    }

    public int getP2pType() {
        return p2pType;
    }

    public void setP2pType(int p2pType) {
        this.p2pType = p2pType;
    }
}
