/*
 * Carries one call event with its ids, session, timeout and an optional extra map.
 */
package com.calverex.smart.call.module.api.bean

import androidx.annotation.Keep

@Keep
data class EventMessage constructor(
    var event: ThingCallEvent,
    var callType: ThingCallType,
    var curId: String,
    var targetId: String,
    var sessionId: String,
    var timeout: Long,
    var appDeviceId: String,
    var extra: Map<String, Any>?
) {
    val category: String? get() = extra?.get("category") as? String
    /**
     * Null when extra is missing, lacks the key, or holds another type, such as a Long.
     */
    val channelType: Int? get() = extra?.get("channelType") as? Int
}
