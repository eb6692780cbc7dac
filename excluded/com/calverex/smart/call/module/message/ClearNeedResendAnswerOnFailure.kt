/*
 * Failure callback that drops the parked answer in CenterControlMessageHandler.needResendAnswer,
 * ignoring the error.
 */
package com.calverex.smart.call.module.message

import com.calverex.smart.call.module.api.bean.ThingCallError

internal object ClearNeedResendAnswerOnFailure : (ThingCallError) -> Unit {
    override fun invoke(it: ThingCallError) {
        CenterControlMessageHandler.needResendAnswer = null
    }
}
