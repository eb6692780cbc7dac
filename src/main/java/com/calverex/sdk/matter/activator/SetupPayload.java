/*
 * Holds the values read from a Matter setup QR code as public, Serializable fields that callers
 * read and fill directly, with a nested Discriminator for the discriminator value and whether it
 * is the short form. Apart from setGwId and the two toString methods it has no behaviour. Every
 * field starts at its Java default except discoveryCapabilities, which begins as an empty set and
 * is never null unless reassigned.
 */
package com.calverex.sdk.matter.activator;

import com.calverex.smart.sdk.bean.MatterQrCodeInfo;
import com.calverex.smart.sdk.enums.DiscoveryCapability;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * SetupPayload represents the data encoded in the Matter QR Code.
 * <p>
 * It contains parsed Discriminator, Passcode and Discovery Capabilities information.
 */
public class SetupPayload implements Serializable {

    /**
     * 二维码的Version字段。
     */
    public int version;
    /**
     * 二维码的VendorID字段。
     */
    public int vendorId;
    /**
     * 二维码的ProductID字段。
     */
    public int productId;
    /**
     * 手动配网码。
     */
    public String manualCode;
    /**
     * 配网PIN码。
     */
    public long setupPinCode;
    /**
     * 可选命令集。
     */
    public Map<Integer, MatterQrCodeInfo> optionalQrCodeInfoMap;
    /**
     * 发现能力。
     */
    public Set<DiscoveryCapability> discoveryCapabilities = new HashSet<>();

    /**
     * 二维码的Discriminator字段。
     */
    public Discriminator discriminator;

    /**
     * 网关id。
     */
    public String gwId;

    /**
     * 设置网关id。
     *
     * @param gwId 网关Id参数。
     */
    public void setGwId(String gwId) {
        // Only gwId has a setter. The other fields are assigned directly because they are public.
        this.gwId = gwId;
    }

    /**
     * 配网流程码。
     */
    public int commissioningFlow;

    @Override
    public String toString() {
        // Only gwId is quoted, so a null gateway id prints as 'null' with quotes. The map, set and
        // discriminator print through their own toString.
        return "SetupPayload{" +
                "version=" + version +
                ", vendorId=" + vendorId +
                ", productId=" + productId +
                ", manualCode=" + manualCode +
                ", setupPinCode=" + setupPinCode +
                ", optionalQrCodeInfoMap=" + optionalQrCodeInfoMap +
                ", discoveryCapabilities=" + discoveryCapabilities +
                ", discriminator=" + discriminator +
                ", gwId='" + gwId + '\'' +
                ", commissioningFlow=" + commissioningFlow +
                '}';
    }

    /**
     * Static, so it can be created and serialized without an outer SetupPayload.
     */
    public static class Discriminator implements Serializable {

        /**
         * 标识码值。
         */
        public int value;
        /**
         * 是否是短标识码。
         */
        public boolean shortDiscriminator;

        @Override
        public String toString() {
            return "Discriminator{" +
                    "value=" + value +
                    ", shortDiscriminator=" + shortDiscriminator +
                    '}';
        }
    }
}
