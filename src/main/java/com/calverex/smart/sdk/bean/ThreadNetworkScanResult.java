/*
 * Serializable pair of a dataSet string and a gwId string, set through public fields or the
 * two-argument constructor.
 */
package com.calverex.smart.sdk.bean;

import java.io.Serializable;

public class ThreadNetworkScanResult implements Serializable {
    public String dataSet;
    public String gwId;

    public ThreadNetworkScanResult() {
    }

    /**
     * Stores both arguments as given, with no null or format check.
     */
    public ThreadNetworkScanResult(String dataSet, String gwId) {
        this.dataSet = dataSet;
        this.gwId = gwId;
    }

    @Override
    public String toString() {
        return "ThreadNetworkScanResult{" +
                "dataSet='" + dataSet + '\'' +
                ", gwId='" + gwId + '\'' +
                '}';
    }
}
