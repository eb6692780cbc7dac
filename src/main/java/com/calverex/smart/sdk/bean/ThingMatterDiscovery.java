/*
 * Holds one discovered device: its device type, setup payload, icon URL, product name, a
 * feature-info object and a boolean flag. deviceType and featureInfo are public fields; the rest
 * are private with getters and setters.
 */
package com.calverex.smart.sdk.bean;

import com.calverex.sdk.matter.activator.SetupPayload;
import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;

import java.io.Serializable;

public class ThingMatterDiscovery implements Serializable {

    /**
     * deviceType is public and also has accessors, so it can be changed either directly or through
     * setDeviceType.
     */
    public MatterDeviceTypeEnum deviceType;

    private SetupPayload payload;
    private String iconUrlStr;
    private String productName;

    /**
     * Created eagerly, so a new instance never has a null featureInfo; being public with no
     * accessor, callers can still reassign it, including to null.
     */
    public MatterFeatureInfo featureInfo = new MatterFeatureInfo();

    private boolean isThingMatter;

    public MatterDeviceTypeEnum getDeviceType() {
        return deviceType;
    }

    public String getIconUrlStr() {
        return iconUrlStr;
    }

    public SetupPayload getPayload() {
        return payload;
    }

    public String getProductName() {
        return productName;
    }

    public boolean isThingMatter() {
        return isThingMatter;
    }

    public void setDeviceType(MatterDeviceTypeEnum deviceType) {
        this.deviceType = deviceType;
    }

    public void setIconUrlStr(String iconUrlStr) {
        this.iconUrlStr = iconUrlStr;
    }

    public void setPayload(SetupPayload payload) {
        this.payload = payload;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Writes the isThingMatter field; paired with the isThingMatter() getter.
     */
    public void setThingMatter(boolean thingMatter) {
        isThingMatter = thingMatter;
    }

    /**
     * featureInfo is not included in this output.
     */
    @Override
    public String toString() {
        return "ThingMatterDiscovery{" +
                "payload=" + payload +
                ", deviceType=" + deviceType +
                ", iconUrlStr='" + iconUrlStr + '\'' +
                ", productName='" + productName + '\'' +
                ", isThingMatter=" + isThingMatter +
                '}';
    }
}
