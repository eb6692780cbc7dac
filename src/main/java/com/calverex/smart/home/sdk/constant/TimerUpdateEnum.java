package com.calverex.smart.home.sdk.constant;

/**
 * Status change applied to a set of timers; the name is sent to the cloud.
 */
public enum TimerUpdateEnum {
    /**
     * The constant's name is what the cloud receives, so renaming it changes the request.
     */
    DELETE
}
