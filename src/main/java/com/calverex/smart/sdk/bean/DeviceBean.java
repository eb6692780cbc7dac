/*
 * Holds one device's cloud record as public fields with matching getters and setters. getSchemaMap
 * is the only derived value: it reaches through productBean to SchemaInfo's cached schema map and
 * is kept out of serialization.
 */
package com.calverex.smart.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.calverex.smart.android.device.bean.SchemaBean;

import java.util.Collections;
import java.util.Map;

/**
 * A device as the cloud lists it, with its current DP values; the product carries its schema.
 */
public class DeviceBean {
    public String devId;
    public String name;
    public String productId;
    public String uuid;
    public String categoryCode;
    public String ownerId;
    public String timezoneId;
    /**
     * Boolean rather than boolean, so a field the record leaves out stays null instead of reading
     * as false.
     */
    public Boolean isOnline;
    public Boolean isShare;
    public long time;
    public Map<String, Object> dps;
    public Map<String, Object> skills;
    public Map<String, Object> meta;
    public ProductBean productBean;
    public Map<String, Object> panelConfig;
    /**
     * Primitive flags default to false when the record leaves them out.
     */
    public boolean virtual;
    public boolean localDevice;
    public String uiName;
    public String parentDevId;
    public String communicationId;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getTimezoneId() {
        return timezoneId;
    }

    public void setTimezoneId(String timezoneId) {
        this.timezoneId = timezoneId;
    }

    /**
     * Can return null; unboxing the result into a boolean then throws a NullPointerException.
     */
    public Boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }

    /**
     * Null when the record had no share flag; check before unboxing.
     */
    public Boolean getIsShare() {
        return isShare;
    }

    public void setIsShare(Boolean isShare) {
        this.isShare = isShare;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Returns the held map itself, not a copy, so changes made through it change this bean.
     */
    public Map<String, Object> getDps() {
        return dps;
    }

    public void setDps(Map<String, Object> dps) {
        this.dps = dps;
    }

    public Map<String, Object> getSkills() {
        return skills;
    }

    public void setSkills(Map<String, Object> skills) {
        this.skills = skills;
    }

    public Map<String, Object> getMeta() {
        return meta;
    }

    public void setMeta(Map<String, Object> meta) {
        this.meta = meta;
    }

    public ProductBean getProductBean() {
        return productBean;
    }

    public void setProductBean(ProductBean productBean) {
        this.productBean = productBean;
    }

    /**
     * Kept out of JSON output, so serializing the bean does not write a parsed copy of the schema
     * next to productBean.
     */
    @JSONField(serialize = false)
    public Map<String, SchemaBean> getSchemaMap() {
        // A device with no product or no schema info gets an empty map instead of null; that map
        // is immutable, so putting into it throws.
        if (productBean == null || productBean.getSchemaInfo() == null) {
            return Collections.emptyMap();
        }
        // The first call parses the schema text inside SchemaInfo; later calls get the cached map
        // until the schema text is replaced.
        return productBean.getSchemaInfo().getSchemaMap();
    }

    public Map<String, Object> getPanelConfig() {
        return panelConfig;
    }

    public void setPanelConfig(Map<String, Object> panelConfig) {
        this.panelConfig = panelConfig;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    public boolean isLocalDevice() {
        return localDevice;
    }

    public void setLocalDevice(boolean localDevice) {
        this.localDevice = localDevice;
    }

    public String getUiName() {
        return uiName;
    }

    public void setUiName(String uiName) {
        this.uiName = uiName;
    }

    public String getParentDevId() {
        return parentDevId;
    }

    public void setParentDevId(String parentDevId) {
        this.parentDevId = parentDevId;
    }

    public String getCommunicationId() {
        return communicationId;
    }

    public void setCommunicationId(String communicationId) {
        this.communicationId = communicationId;
    }
}
