/*
 * A mutable result holder for a pair-key exchange, with the device mac, the pair key, an error
 * code and a success flag, each filled in through its setter.
 */
package com.calverex.sdk.beaconmesh.bean;

import androidx.annotation.NonNull;

public class PairKeyResultBean {
    private String errorCode;
    private String mac;
    private String pairKey;
    /**
     * A primitive boolean that defaults to false, so a bean whose setSuccess was never called
     * reports failure.
     */
    private boolean success;

    public String getErrorCode() {
        return this.errorCode;
    }

    public String getMac() {
        return this.mac;
    }

    public String getPairKey() {
        return this.pairKey;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setPairKey(String pairKey) {
        this.pairKey = pairKey;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @NonNull
    @Override // java.lang.Object
    public String toString() {
        return "PairKeyResultBean{mac='" + this.mac + "', pairKey='" + this.pairKey + "', errorCode='" + this.errorCode + "', success=" + this.success + '}';
    }
}
