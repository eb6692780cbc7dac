package com.calverex.smart.home.sdk.bean;

/**
 * What the cloud tells about the product of a device about to be paired.
 */
public class ConfigProductInfoBean {
    /**
     * Filled from the cloud answer through the setters; fields the answer lacks stay null.
     */
    private String productId;
    private String name;
    private String icon;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
