/*
 * Immutable parameters for adding or updating a timer. They are filled through the nested Builder
 * and copied into final fields by build. Each Builder setter returns the builder so calls chain.
 * Build can be called more than once, and each call takes a snapshot. Nothing is validated: unset
 * fields keep Java defaults, so timerId and status are 0, text fields and deviceType are null, and
 * appPush is false.
 */
package com.calverex.smart.android.device.builder;

import com.calverex.smart.android.device.enums.TimerDeviceTypeEnum;

/**
 * Everything a timer add or update sends: the device, the task name, the week loops, the status
 * and the actions (JSON text).
 */
public class ThingTimerBuilder {
    /**
     * An unset timerId is 0; nothing in this class tells an add from an update.
     */
    private final long timerId;
    private final String devId;
    private final TimerDeviceTypeEnum deviceType;
    private final String taskName;
    private final String loops;
    private final int status;
    private final String actions;
    private final boolean appPush;

    /**
     * Private, so instances come only from Builder.build; later changes to the builder leave this
     * copy untouched.
     */
    private ThingTimerBuilder(Builder builder) {
        this.timerId = builder.timerId;
        this.devId = builder.devId;
        this.deviceType = builder.deviceType;
        this.taskName = builder.taskName;
        this.loops = builder.loops;
        this.status = builder.status;
        this.actions = builder.actions;
        this.appPush = builder.appPush;
    }

    public long getTimerId() {
        return timerId;
    }

    public String getDevId() {
        return devId;
    }

    public TimerDeviceTypeEnum getDeviceType() {
        return deviceType;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getLoops() {
        return loops;
    }

    public int getStatus() {
        return status;
    }

    public String getActions() {
        return actions;
    }

    public boolean isAppPush() {
        return appPush;
    }

    /**
     * Its fields are plain and unsynchronised, so fill and build one builder on a single thread.
     */
    public static class Builder {
        private long timerId;
        private String devId;
        private TimerDeviceTypeEnum deviceType;
        private String taskName;
        private String loops;
        private int status;
        private String actions;
        private boolean appPush;

        public Builder timerId(long timerId) {
            this.timerId = timerId;
            return this;
        }

        public Builder devId(String devId) {
            this.devId = devId;
            return this;
        }

        public Builder deviceType(TimerDeviceTypeEnum deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Builder taskName(String taskName) {
            this.taskName = taskName;
            return this;
        }

        public Builder loops(String loops) {
            this.loops = loops;
            return this;
        }

        public Builder status(int status) {
            this.status = status;
            return this;
        }

        public Builder actions(String actions) {
            this.actions = actions;
            return this;
        }

        public Builder appPush(boolean appPush) {
            this.appPush = appPush;
            return this;
        }

        /**
         * Snapshots the current values. For example, build, then status(1), then build again gives
         * two timers whose status is 0 and 1.
         */
        public ThingTimerBuilder build() {
            return new ThingTimerBuilder(this);
        }
    }
}
