/*
 * Bundles the identifiers used to set up one mesh node: network id, uuid, node id, product key,
 * version, device key, mac, options and a module list. Builder collects the values, and build
 * passes them to a private constructor that accepts only a Builder. After build, only meshId can
 * change, through setMeshId; every other field has a getter alone.
 */
package com.calverex.smart.android.blemesh.bean;

import java.util.List;
import java.util.Map;

public class MeshConfigParams {

    /**
     * mesh网络ID
     */
    private String meshId;
    /**
     * uuid
     */
    private String uuid;
    /**
     * nodeId
     */
    private String nodeId;
    /**
     * productKey
     */
    private String productKey;
    /**
     * 版本
     */
    private String ver;
    /**
     * deviceKey
     */
    private String deviceKey;

    /**
     * mac
     */
    private String mac;

    /**
     * 设备配置项
     */
    private String options;
    /**
     * 设备能力集（module resolver）
     */
    private List<Map<String, Object>> modulesList;

    /**
     * Copies each builder field as is, with no checks, so anything left unset stays null. The
     * module list is held by reference, so later changes to the caller's list show through
     * getModulesList.
     */
    private MeshConfigParams(Builder builder) {
        meshId = builder.meshId;
        uuid = builder.uuid;
        nodeId = builder.nodeId;
        productKey = builder.productKey;
        ver = builder.ver;
        deviceKey = builder.deviceKey;
        mac = builder.mac;
        options = builder.options;
        modulesList = builder.modulesList;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getMac() {
        return mac;
    }

    public String getMeshId() {
        return meshId;
    }

    public List<Map<String, Object>> getModulesList() {
        return modulesList;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getOptions() {
        return options;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVer() {
        return ver;
    }

    /**
     * This is the only setter on the built object; it lets the mesh id be filled in or replaced
     * after the other values are fixed.
     */
    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    public static class Builder {
        private String meshId;
        private String uuid;
        private String nodeId;
        private String productKey;
        private String ver;
        private String deviceKey;
        private String mac;
        private String options;
        private List<Map<String, Object>> modulesList;


        /**
         * Each call makes a new object from the builder's current values, so a builder can be
         * reused. Objects already built do not change when the builder does, except through a
         * shared module list.
         */
        public MeshConfigParams build() {
            return new MeshConfigParams(this);
        }

        public Builder setDeviceKey(String deviceKey) {
            this.deviceKey = deviceKey;
            return this;
        }

        public Builder setMac(String mac) {
            this.mac = mac;
            return this;
        }

        public Builder setMeshId(String meshId) {
            this.meshId = meshId;
            return this;
        }

        public Builder setModulesList(List<Map<String, Object>> modulesList) {
            this.modulesList = modulesList;
            return this;
        }

        public Builder setNodeId(String nodeId) {
            this.nodeId = nodeId;
            return this;
        }

        public Builder setOptions(String options) {
            this.options = options;
            return this;
        }

        public Builder setProductKey(String productKey) {
            this.productKey = productKey;
            return this;
        }

        public Builder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setVer(String ver) {
            this.ver = ver;
            return this;
        }
    }

}
