/*
 * Bundles what a device commissioning run is given: a setup payload, a discovery or connection
 * result, the target space id, a token, a timeout, Wi-Fi credentials, a gateway id and an attach
 * flag. There are no setters and the only constructor is private, so values arrive only through
 * the nested Builder. Builder.build copies each builder field once into a new instance. Later
 * builder calls do not change objects already built, though referenced objects such as the payload
 * are shared rather than copied.
 */
package com.calverex.smart.sdk.bean;

import com.calverex.sdk.matter.activator.SetupPayload;

import java.io.Serializable;

public class CommissioningParameters implements Serializable {

    @Deprecated
    private DiscoveryResult discoveryResult;
    private ConnectResult connectResult;
    private SetupPayload setupPayload;
    private long spaceId;
    private String token;
    private long timeOut = 100 * 1000L; //100s: 配网超时
    private String ssid;
    private String password;

    private String gwId;

    /**
     * Returns the value copied from Builder.atm at build time.
     */
    public boolean isAttachToMatter() {
        return isAttachToMatter;
    }

    private boolean isAttachToMatter;

    public ConnectResult getConnectResult() {
        return connectResult;
    }

    public DiscoveryResult getDiscoveryResult() {
        return discoveryResult;
    }

    public String getGwId() {
        return gwId;
    }

    public String getPassword() {
        return password;
    }

    public SetupPayload getSetupPayload() {
        return setupPayload;
    }

    public long getSpaceId() {
        return spaceId;
    }

    public String getSsid() {
        return ssid;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "CommissioningParameters{" +
                "setupPayload=" + setupPayload +
                ", discoveryResult=" + discoveryResult +
                ", spaceId=" + spaceId +
                ", token='" + token + '\'' +
                ", timeOut=" + timeOut +
                ", ssid='" + ssid + '\'' +
                ", password='" + password + '\'' +
                '}';
    }

    /**
     * Copies each builder field into the new instance, including the deprecated discoveryResult,
     * and maps builder.atm onto isAttachToMatter. A field added to Builder needs a matching line
     * here, or its value never reaches the built object.
     */
    private CommissioningParameters(Builder builder) {
        this.setupPayload = builder.setupPayload;
        this.discoveryResult = builder.discoveryResult;
        this.connectResult = builder.connectResult;
        this.spaceId = builder.spaceId;
        this.token = builder.token;
        this.timeOut = builder.timeOut;
        this.ssid = builder.ssid;
        this.password = builder.password;
        this.gwId = builder.gwId;
        this.isAttachToMatter = builder.atm;
    }

    /**
     * {@code CommissioningParameters} builder static inner class.
     */
    public static final class Builder {
        @Deprecated
        private DiscoveryResult discoveryResult;
        private ConnectResult connectResult;
        private String gwId;
        private SetupPayload setupPayload;
        private long spaceId;
        private String token;
        private long timeOut;
        private String ssid;
        private String password;

        /**
         * Starts false, so isAttachToMatter is false unless atm(true) was called before build.
         */
        private boolean atm = false;

        public Builder atm(boolean atm) {
            this.atm = atm;
            return this;
        }

        /**
         * {@code discoveryResult} method.
         *
         * @return a reference to this Builder
         */
        public Builder discoveryResult(DiscoveryResult discoveryResult) {
            this.discoveryResult = discoveryResult;
            return this;
        }

        /**
         * The method name differs from the field it fills: the value is stored in connectResult
         * and read back with getConnectResult.
         */
        public Builder connectDeviceResult(ConnectResult connectResult) {
            this.connectResult = connectResult;
            return this;
        }

        public Builder gwId(String gwId) {
            this.gwId = gwId;
            return this;
        }

        /**
         * {@code setupPayload} method.
         *
         * @return a reference to this Builder
         */
        public Builder setupPayload(SetupPayload setupPayload) {
            this.setupPayload = setupPayload;
            return this;
        }

        /**
         * {@code spaceId} method.
         *
         * @return a reference to this Builder
         */
        public Builder spaceId(long spaceId) {
            this.spaceId = spaceId;
            return this;
        }

        /**
         * {@code token} method.
         *
         * @return a reference to this Builder
         */
        public Builder token(String token) {
            this.token = token;
            return this;
        }

        /**
         * {@code timeOut} method.
         *
         * @return a reference to this Builder
         */
        public Builder timeOut(long timeOut) {
            this.timeOut = timeOut;
            return this;
        }
        /**
         * {@code ssid} method.
         *
         * @return a reference to this Builder
         */
        public Builder ssid(String ssid) {
            this.ssid = ssid;
            return this;
        }

        /**
         * {@code password} method.
         *
         * @return a reference to this Builder
         */
        public Builder password(String password) {
            this.password = password;
            return this;
        }

        /**
         * Returns a {@code CommissioningParameters} built from the parameters previously set.
         *
         * @return a {@code CommissioningParameters} built with parameters of this {@code CommissioningParameters.Builder}
         */
        public CommissioningParameters build() {
            // Each call makes a new instance from the builder's current values. One builder can
            // therefore produce several instances, and a setter called after a build affects only
            // later builds.
            return new CommissioningParameters(this);
        }
    }
}
