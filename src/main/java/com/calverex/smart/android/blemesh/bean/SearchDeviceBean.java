package com.calverex.smart.android.blemesh.bean;

/**
 * A mesh device found by a scan: its MAC address and its node address in the mesh.
 */
public class SearchDeviceBean {
    /**
     * Only getters exist, so without outside filling these stay null and 0.
     */
    private String macAdress;
    private int meshAddress;

    public String getMacAdress() {
        return macAdress;
    }

    public int getMeshAddress() {
        return meshAddress;
    }
}
