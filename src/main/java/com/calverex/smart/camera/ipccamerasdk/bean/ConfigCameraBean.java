/*
 * Holds a camera's creation and connect parameters as plain fields, each with a getter and a
 * setter. The setters do no checks, so every value comes back exactly as it was given. The class
 * requires nothing: an unset string stays null, p2pType stays 0 and lan stays false. Callers must
 * therefore fill every field that the code creating or connecting the camera reads.
 */
package com.calverex.smart.camera.ipccamerasdk.bean;

/**
 * What a camera needs to be created and connected: the device id, its P2P id and type, and the
 * device's connect secrets and settings.
 */
public class ConfigCameraBean {
    private String devId;
    private String p2pId;
    /**
     * Stored as a bare int; ThingCameraConstants.P2PType.intToEnum reads 2 as PPCS and any other
     * number, 0 included, as the engine's own type.
     */
    private int p2pType;
    private String password;
    private String localKey;
    /**
     * False unless setLan is called.
     */
    private boolean lan;
    private String initString;
    private String clientTraceId;
    private String token;
    private String skill;
    /**
     * Kept as unparsed JSON text; this class never reads inside it.
     */
    private String configJson;
    /**
     * Also kept as raw text, with no parsing here.
     */
    private String splitVideoInfo;
    private String localId;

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLocalKey() {
        return localKey;
    }

    public void setLocalKey(String localKey) {
        this.localKey = localKey;
    }

    public boolean isLan() {
        return lan;
    }

    public void setLan(boolean lan) {
        this.lan = lan;
    }

    public String getInitString() {
        return initString;
    }

    public void setInitString(String initString) {
        this.initString = initString;
    }

    public String getClientTraceId() {
        return clientTraceId;
    }

    public void setClientTraceId(String clientTraceId) {
        this.clientTraceId = clientTraceId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSkill() {
        return skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public String getConfigJson() {
        return configJson;
    }

    public void setConfigJson(String configJson) {
        this.configJson = configJson;
    }

    public String getSplitVideoInfo() {
        return splitVideoInfo;
    }

    public void setSplitVideoInfo(String splitVideoInfo) {
        this.splitVideoInfo = splitVideoInfo;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }
}
