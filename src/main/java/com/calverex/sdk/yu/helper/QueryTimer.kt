/*
 * Runs a one-shot 3 second timeout: start cancels any pending timer, waits, calls
 * listener.onTimeout once and stops, so only the listener from the latest start fires.
 */
package com.calverex.sdk.yu.helper

import com.calverex.sdk.device.QueryTimerListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object QueryTimer {
    private var job: Job? = null

    fun start(listener: QueryTimerListener) {
        job?.cancel()
        job = CoroutineScope(Dispatchers.IO).launch {
            var isCancel = false
            while (isActive) {
                delay(3_000L)
                isCancel = true
                listener.onTimeout()
                break
            }
            // Comparing job with this coroutine's own Job stops it from cancelling a timer that a
            // newer start call has begun.
            if (isCancel && job === coroutineContext[Job]) {
                job?.cancel()
            }
        }
    }
}
