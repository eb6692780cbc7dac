/*
 * A mutable holder for the mac, device random and encrypted value of a beacon-mesh pair-key
 * request. The constructor sets all three fields, the setters can replace each one, and toString
 * prints all three for logging.
 */
package com.calverex.sdk.beaconmesh.bean;

import androidx.annotation.NonNull;

public class BeaconMeshPairKeyGetInfo {
    private String deviceRandom;
    private String encryptValue;
    private String mac;

    /**
     * The parameters come in the order mac, deviceRandom, encryptValue, which differs from the
     * order the fields are declared in.
     */
    public BeaconMeshPairKeyGetInfo(String mac, String deviceRandom, String encryptValue) {
        this.mac = mac;
        this.deviceRandom = deviceRandom;
        this.encryptValue = encryptValue;
    }

    public String getDeviceRandom() {
        return this.deviceRandom;
    }

    public String getEncryptValue() {
        return this.encryptValue;
    }

    public String getMac() {
        return this.mac;
    }

    public void setDeviceRandom(String deviceRandom) {
        this.deviceRandom = deviceRandom;
    }

    public void setEncryptValue(String encryptValue) {
        this.encryptValue = encryptValue;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    @NonNull
    @Override // java.lang.Object
    public String toString() {
        return "BeaconMeshPairKeyGetInfo{mac='" + this.mac + "', deviceRandom='" + this.deviceRandom + "', encryptValue='" + this.encryptValue + "'}";
    }
}
