package com.calverex.smart.call.module.api.bean

/**
 * How the other side of a call ended up.
 */
enum class ThingTargetState {
    /**
     * UNKNOWN is first, with ordinal 0; adding states at the end keeps the existing ordinals.
     */
    UNKNOWN,
    TIMEOUT,
    HANG_UP,
    REJECT,
    CANCEL,
    ALREADY_REJECTED,
    ERROR,
    BUSY
}
