/*
 * Serializable holder for a uuid, counter, encrypted data string, a node id reuse flag and an int
 * bit field read through isMultiGw.
 */
package com.calverex.smart.sdk.bean;

import java.io.Serializable;

public class UuidInfo implements Serializable {
    /**
     * 1bit  multi gw 0-- single gw, 1-- multi gw
     */
    public static final int FLAG_POS0_MULTI_GW = 0;

    public String uuid;

    public String counter;

    public String encryptedData;

    public boolean nodeIdReuseFlag;

    public int flag;

    public UuidInfo() {
        // Matches the int default; no bit is set initially.
        flag = 0;
    }

    public boolean isMultiGw(){
        // Tests bit 0: flag 1 or 3 gives true, 0 or 2 gives false; the masked value is only 0 or
        // 1.
        return (flag & (1 << FLAG_POS0_MULTI_GW)) > 0;
    }

    @Override
    public String toString() {
        return "UuidInfo{" +
                "uuid='" + uuid + '\'' +
                ", counter='" + counter + '\'' +
                ", encryptedData='" + encryptedData + '\'' +
                ", nodeIdReuseFlag=" + nodeIdReuseFlag +
                ", flag=" + flag +
                '}';
    }
}
