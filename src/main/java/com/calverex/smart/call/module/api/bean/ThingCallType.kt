/*
 * Lists call types with integer codes. from maps a code back to its type, and any unlisted code,
 * such as 0 or 4, becomes oneToOne.
 */
package com.calverex.smart.call.module.api.bean

import kotlin.jvm.JvmStatic

enum class ThingCallType(val value: Int) {
    oneToOne(1),
    oneToMore(2),
    oneToMoreSpecial(3);
    companion object {
        @JvmStatic
        fun from(value: Int): ThingCallType {
            return when (value) {
                1 -> oneToOne
                2 -> oneToMore
                3 -> oneToMoreSpecial
                else -> oneToOne
            }
        }
    }
}
