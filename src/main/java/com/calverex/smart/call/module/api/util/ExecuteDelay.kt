package com.calverex.smart.call.module.api.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Runs [block] in this scope after [delayMillis] ms; cancelling the job drops it.
 */
fun CoroutineScope.executeDelay(delayMillis: Long, block: () -> Unit): Job {
    return launch {
        // If cancelled during the delay, block never runs; a zero or negative delay runs it at
        // once.
        delay(delayMillis)
        block()
    }
}
