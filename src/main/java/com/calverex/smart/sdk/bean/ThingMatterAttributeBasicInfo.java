/*
 * Serializable holder for a device's descriptive attributes: vendor and product names with their
 * numeric ids, a node label, location, hardware and software versions each kept both as a number
 * and as a string, product URL and label, serial number and unique id. It carries no behavior
 * beyond getters, setters and toString. No serialVersionUID is declared, so the JVM derives one
 * from the field layout, and any field change alters it and breaks reading older serialized
 * copies.
 */
package com.calverex.smart.sdk.bean;

import java.io.Serializable;

public class ThingMatterAttributeBasicInfo implements Serializable {

    private String vendorName;  // vendor name
    /**
     * vendorId is an int while productId is a long, so the setters accept different ranges; a long
     * vendor value must be narrowed by the caller before setVendorId.
     */
    private int vendorId;
    private String productName;  // product name
    private long productId;
    private String nodeLabel;  //user label info
    private String location;
    /**
     * The numeric version and its string form are separate fields; setting one never updates the
     * other, so they can disagree.
     */
    private long hardwareVersion;
    private String hardwareVersionString;
    /**
     * Same pairing as the hardware version: setSoftwareVersion and setSoftwareVersionString are
     * independent.
     */
    private long softwareVersion;
    private String softwareVersionString;
    /**
     * product web url
     */
    private String productURL;
    private String productLabel;
    /**
     * serialNumber and uniqueId are both plain strings with no format or uniqueness check here.
     */
    private String serialNumber;
    private String uniqueId;

    /**
     * Getters return the stored value as is; numeric fields read 0 and string fields null when
     * never set.
     */
    public long getHardwareVersion() {
        return hardwareVersion;
    }

    public String getHardwareVersionString() {
        return hardwareVersionString;
    }

    public String getLocation() {
        return location;
    }

    public String getNodeLabel() {
        return nodeLabel;
    }

    public long getProductId() {
        return productId;
    }

    public String getProductLabel() {
        return productLabel;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductURL() {
        return productURL;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public long getSoftwareVersion() {
        return softwareVersion;
    }

    public String getSoftwareVersionString() {
        return softwareVersionString;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public int getVendorId() {
        return vendorId;
    }

    public String getVendorName() {
        return vendorName;
    }

    /**
     * Setters store values without validation, so negative versions, empty strings and null are
     * all accepted.
     */
    public void setHardwareVersion(long hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setHardwareVersionString(String hardwareVersionString) {
        this.hardwareVersionString = hardwareVersionString;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNodeLabel(String nodeLabel) {
        this.nodeLabel = nodeLabel;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setProductLabel(String productLabel) {
        this.productLabel = productLabel;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductURL(String productURL) {
        this.productURL = productURL;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSoftwareVersion(long softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setSoftwareVersionString(String softwareVersionString) {
        this.softwareVersionString = softwareVersionString;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    /**
     * Prints all fourteen fields in declaration order, quoting strings but not numbers, so an
     * unset string shows as 'null'.
     */
    @Override
    public String toString() {
        return "ThingMatterAttributeBasicInfo{" +
                "vendorName='" + vendorName + '\'' +
                ", vendorId=" + vendorId +
                ", productName='" + productName + '\'' +
                ", productId=" + productId +
                ", nodeLabel='" + nodeLabel + '\'' +
                ", location='" + location + '\'' +
                ", hardwareVersion=" + hardwareVersion +
                ", hardwareVersionString='" + hardwareVersionString + '\'' +
                ", softwareVersion=" + softwareVersion +
                ", softwareVersionString='" + softwareVersionString + '\'' +
                ", productURL='" + productURL + '\'' +
                ", productLabel='" + productLabel + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                '}';
    }
}
