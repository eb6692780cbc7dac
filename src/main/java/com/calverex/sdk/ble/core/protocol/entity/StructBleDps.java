/*
 * Mutable holder for a map of dp values, a map of per-key timestamps and two ints, r_sn and flag,
 * with getters, setters and a toString for logging.
 */
package com.calverex.sdk.ble.core.protocol.entity;

import java.util.Map;

public class StructBleDps {
    private Map<String, Object> dps;
    private Map<String, Long> timestamp;
    private int r_sn;
    private int flag;

    /**
     * The constructor and setters keep the given maps by reference, so later changes the caller
     * makes to them show through the getters.
     */
    public StructBleDps(Map<String, Object> dps, Map<String, Long> timestamp, int r_sn, int flag) {
        this.dps = dps;
        this.timestamp = timestamp;
        this.r_sn = r_sn;
        this.flag = flag;
    }

    public Map<String, Object> getDps() {
        return dps;
    }

    public int getFlag() {
        return flag;
    }

    public int getR_sn() {
        return r_sn;
    }

    public Map<String, Long> getTimestamp() {
        return timestamp;
    }

    public void setDps(Map<String, Object> dps) {
        this.dps = dps;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setR_sn(int r_sn) {
        this.r_sn = r_sn;
    }

    public void setTimestamp(Map<String, Long> timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "StructBleDps{" +
                "dps='" + dps + '\'' +
                ", timestamp=" + timestamp +
                ", r_sn=" + r_sn +
                ", flag=" + flag +
                '}';
    }
}
