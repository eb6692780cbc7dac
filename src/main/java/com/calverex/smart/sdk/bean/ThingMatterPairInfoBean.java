/*
 * Mutable holder for a uuid, a passcode and an integer status, all public fields; toString prints
 * all three.
 */
package com.calverex.smart.sdk.bean;

public class ThingMatterPairInfoBean {
    public String uuid;
    public String passcode;
    public int status;

    public ThingMatterPairInfoBean() {
    }

    @Override
    public String toString() {
        return "ThingMatterPairInfoBean{" +
                "uuid='" + uuid + '\'' +
                ", passcode='" + passcode + '\'' +
                ", status=" + status +
                '}';
    }
}
