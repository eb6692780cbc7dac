package com.calverex.smart.call.module.api.util

import kotlinx.coroutines.Job

/**
 * A call module timer: after [timeout] ms it runs [notification], unless cancelled first.
 */
interface Timer {
    val timeout: Long
    val notification: () -> Unit
    /**
     * A mutable slot for the running job, so start and cancel can replace or stop it.
     */
    var timerJob: Job?

    fun cancel()

    fun start()
}
