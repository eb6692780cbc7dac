/*
 * Holds one Bluetooth scan request: its response callback, filter type, duration, scan filter and
 * tag. The constructor is private, so instances come only from Builder. Each build call copies the
 * builder's fields into a fresh ScanReq, so one builder can produce several requests. Only
 * getResponse does more than return a field.
 */
package com.calverex.smart.android.ble.bean;

import com.calverex.sdk.blescan.ScanFilter;
import com.calverex.smart.android.ble.api.ScanDeviceBean;
import com.calverex.smart.android.ble.scanner.FilterType;
import com.calverex.smart.android.ble.scanner.InnerScanResponse;

public class ScanReq {
    private InnerScanResponse response;
    private FilterType type;
    private long duration;
    private ScanFilter scanFilter;
    private String reqTag;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getReqTag() {
        return reqTag;
    }

    /**
     * Synchronized so that concurrent callers create at most one placeholder. When no response was
     * set, it creates and keeps a callback whose four methods do nothing, so callers can invoke it
     * without a null check.
     */
    public synchronized InnerScanResponse getResponse() {

        if (response == null)
            response = new InnerScanResponse() {
                @Override
                public void onDeviceFounded(ScanDeviceBean bean) {

                }

                @Override
                public void onScanStart() {

                }

                @Override
                public void onScanStop() {

                }

                @Override
                public void onScanCancel() {

                }
            };
        return response;
    }

    public ScanFilter getScanFilter() {
        return scanFilter;
    }

    public FilterType getType() {
        return type;
    }

    @Override
    public String toString() {
        // Uses the identity hash rather than field values to tell requests apart in logs; the
        // response and scan filter are left out.
        return "{" +
                "ScanRequest@" + Integer.toHexString(this.hashCode()) +
                " duration=" + duration +
                ", type=" + type +
                ", reqTag=" + reqTag + "}";
    }

    private ScanReq() {

    }

    public static class Builder {
        private InnerScanResponse response;
        /**
         * These defaults apply when a setter is skipped: type ADD and a duration of 10 * 1000 =
         * 10000.
         */
        private FilterType type = FilterType.ADD;
        private long duration = 10 * 1000;
        private ScanFilter scanFilter;
        private String reqName;

        public synchronized ScanReq build() {
            ScanReq request = new ScanReq();
            request.duration = this.duration;
            request.type = type;
            request.response = this.response;
            request.scanFilter = this.scanFilter;
            request.reqTag = reqName;
            return request;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setResponse(InnerScanResponse response) {
            this.response = response;
            return this;
        }

        public Builder setScanFilter(ScanFilter scanFilter) {
            this.scanFilter = scanFilter;
            return this;
        }

        public Builder setTag(String tag) {
            this.reqName = tag;
            return this;
        }

        public Builder setType(FilterType type) {
            this.type = type;
            return this;
        }
    }
};
