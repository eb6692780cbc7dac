/*
 * Mutable holder for a product id, name and icon string as public fields, not Serializable;
 * toString prints each value quoted.
 */
package com.calverex.smart.sdk.bean;

public class ThingMatterProductInfoBean {
    public String productId;
    public String name;
    public String icon;

    public ThingMatterProductInfoBean() {
    }

    @Override
    public String toString() {
        return "ThingMatterProductInfoBean{" +
                "productId='" + productId + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                '}';
    }
}
