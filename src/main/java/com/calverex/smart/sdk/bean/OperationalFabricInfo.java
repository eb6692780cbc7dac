/*
 * Describes one operational fabric: root public key, vendor id, fabric id, node id, label and
 * fabric index, plus an isCurrent flag. The fields are public and boxed, so null means a value was
 * not given. Unlike the other beans here, this class does not implement Serializable.
 */
package com.calverex.smart.sdk.bean;

import java.util.Arrays;

public class OperationalFabricInfo{

    public byte[] rootPublicKey;
    public Integer vendorId;
    public Long fabricId;
    public Long nodeId;
    public String label;
    public Integer fabricIndex;

    public boolean isCurrent;


    public OperationalFabricInfo() {
    }

    /**
     * Stores the caller's array reference as is, so later writes to that array show through this
     * object.
     */
    public OperationalFabricInfo(byte[] rootPublicKey, Integer vendorId, Long fabricId, Long nodeId, String label, Integer fabricIndex) {
        this.rootPublicKey = rootPublicKey;
        this.vendorId = vendorId;
        this.fabricId = fabricId;
        this.nodeId = nodeId;
        this.label = label;
        this.fabricIndex = fabricIndex;
    }

    /**
     * Leaves rootPublicKey null, which toString prints as null through Arrays.toString. No
     * constructor sets isCurrent, so it starts false.
     */
    public OperationalFabricInfo(Integer vendorId, Long fabricId, Long nodeId, String label, Integer fabricIndex) {
        this.vendorId = vendorId;
        this.fabricId = fabricId;
        this.nodeId = nodeId;
        this.label = label;
        this.fabricIndex = fabricIndex;
    }

    @Override
    public String toString() {
        return "OperationalFabricInfo{" +
                "rootPublicKey=" + Arrays.toString(rootPublicKey) +
                ", vendorId=" + vendorId +
                ", fabricId=" + fabricId +
                ", nodeId=" + nodeId +
                ", label='" + label + '\'' +
                ", fabricIndex=" + fabricIndex +
                ", isCurrent=" + isCurrent +
                '}';
    }
}
