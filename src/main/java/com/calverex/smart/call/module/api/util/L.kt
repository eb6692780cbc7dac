package com.calverex.smart.call.module.api.util

import com.calverex.smart.android.common.utils.L as SdkL

/**
 * The call module's log: each line goes to the SDK's log under its tag.
 */
object L {
    fun d(tag: String, msg: String) {
        // Debug level only; tag and message pass unchanged to the SDK's log.
        SdkL.d(tag, msg)
    }
}
