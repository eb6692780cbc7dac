/*
 * A one-shot timer that calls notification once timeout has elapsed on the call module scope,
 * unless cancel runs first.
 */
package com.calverex.smart.call.module.api.util

import kotlinx.coroutines.Job

abstract class AbsTimer(
    override val timeout: Long,
    override val notification: () -> Unit,
    val tag: String
) : Timer {

    override var timerJob: Job? = null

    override fun cancel() {
        L.d(tag, "cancel")
        // The safe call makes cancel a no-op when start has never been called.
        timerJob?.cancel()
    }

    override fun start() {
        L.d(tag, "start")
        timerJob = callModuleScope.executeDelay(timeout) {
            L.d(tag, "timeout notification")
            notification()
        }
    }

}
