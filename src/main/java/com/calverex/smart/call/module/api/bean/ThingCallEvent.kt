/*
 * Lists call signaling events, each paired with the lowercase string used for it. from turns a
 * received string back into its constant.
 */
package com.calverex.smart.call.module.api.bean

import kotlin.jvm.JvmStatic

enum class ThingCallEvent(val value: String) {
    UNKNOWN("unknown"),
    CALL("call"),
    CANCEL("cancel"),
    HANG_UP("hang_up"),
    RING("ring"),
    ANSWER("answer"),
    REJECT("reject"),
    NOT_ANSWERED("not_answered"),
    BUSY("busy"),

    ALREADY_ANSWERED("already_answered"),
    ALREADY_REJECTED("already_rejected"),
    HEARTBEAT("heartbeat"),
    STOP("stop"),
    TIMEOUT("timeout"),
    ;
    companion object {
        @JvmStatic
        fun from(value: String): ThingCallEvent {
            return when (value) {
                CALL.value -> CALL
                CANCEL.value -> CANCEL
                HANG_UP.value -> HANG_UP
                RING.value -> RING
                ANSWER.value -> ANSWER
                REJECT.value -> REJECT
                NOT_ANSWERED.value -> NOT_ANSWERED
                BUSY.value -> BUSY
                ALREADY_ANSWERED.value -> ALREADY_ANSWERED
                ALREADY_REJECTED.value -> ALREADY_REJECTED
                HEARTBEAT.value -> HEARTBEAT
                STOP.value -> STOP
                TIMEOUT.value -> TIMEOUT
                else -> UNKNOWN
            }
        }
    }
}
