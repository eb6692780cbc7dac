/*
 * A LeScanSetting can only be made through its Builder and cannot change after build(). A builder
 * whose setTimeout is never called gives 40000.
 */
package com.calverex.smart.android.ble.api;

/**
 * How long a BLE scan runs before it stops by itself.
 */
public class LeScanSetting {
    private final long timeout;

    private LeScanSetting(Builder builder) {
        this.timeout = builder.timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public static class Builder {
        private long timeout = 40000L;

        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public LeScanSetting build() {
            return new LeScanSetting(this);
        }
    }
}
