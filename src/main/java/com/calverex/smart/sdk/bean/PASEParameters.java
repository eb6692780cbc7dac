/*
 * Settings for a PASE session: discovery result, gateway id, setup pin code, timeout and space id.
 * The constructor and every setter are private, so PASEParametersBuilder is the only way to obtain
 * one. Its build creates a new instance and copies each builder value in through those private
 * setters, and outside code can only read the result.
 */
package com.calverex.smart.sdk.bean;

import java.io.Serializable;

public class PASEParameters implements Serializable {

    private DiscoveryResult discoveryResult;
    private String gwId;

    /**
     * PASE setup pincode
     */
    private long setupPinCode;

    /**
     * time out for PASE commissioning
     */
    private long timeout;

    private long spaceId;

    public DiscoveryResult getDiscoveryResult() {
        return discoveryResult;
    }

    public String getGwId() {
        return gwId;
    }

    public long getSetupPinCode() {
        return setupPinCode;
    }

    public long getSpaceId() {
        return spaceId;
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * Private, so outside code cannot create an empty instance. The nested builder can still call
     * it, because a nested class may reach its outer class's private members.
     */
    private PASEParameters() {
    }


    public static final class PASEParametersBuilder {
        private DiscoveryResult discoveryResult;
        private String gwId;
        /**
         * The long fields default to 0, so a pin code, timeout or space id that was never set
         * comes out of build as 0.
         */
        private long setupPinCode;
        private long timeout;
        private long spaceId;

        public PASEParametersBuilder discoveryResult(DiscoveryResult discoveryResult) {
            this.discoveryResult = discoveryResult;
            return this;
        }

        public PASEParametersBuilder gwId(String gwId) {
            this.gwId = gwId;
            return this;
        }

        public PASEParametersBuilder setupPinCode(long setupPinCode) {
            this.setupPinCode = setupPinCode;
            return this;
        }

        public PASEParametersBuilder timeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public PASEParametersBuilder spaceId(long spaceId) {
            this.spaceId = spaceId;
            return this;
        }

        public PASEParameters build() {
            // Each call yields a fresh object, so later builder calls do not alter parameters
            // already built. The discovery result is shared by reference, not copied.
            PASEParameters parameters = new PASEParameters();
            parameters.setSetupPinCode(setupPinCode);
            parameters.setTimeout(timeout);
            parameters.setSpaceId(spaceId);
            parameters.setDiscoveryResult(discoveryResult);
            parameters.setGwId(gwId);
            return parameters;
        }
    }

    private void setDiscoveryResult(DiscoveryResult discoveryResult) {
        this.discoveryResult = discoveryResult;
    }

    private void setGwId(String gwId) {
        this.gwId = gwId;
    }

    private void setSetupPinCode(long setupPinCode) {
        this.setupPinCode = setupPinCode;
    }

    private void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    private void setSpaceId(long spaceId) {
        this.spaceId = spaceId;
    }

}
