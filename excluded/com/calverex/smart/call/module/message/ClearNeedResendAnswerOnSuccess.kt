/*
 * Success callback that clears the parked answer in CenterControlMessageHandler.needResendAnswer.
 */
package com.calverex.smart.call.module.message

internal object ClearNeedResendAnswerOnSuccess : () -> Unit {

    override fun invoke() {
        CenterControlMessageHandler.needResendAnswer = null
    }

}
