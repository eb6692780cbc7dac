/*
 * Provides one dedicated worker thread and a shared scope on it, so all call module coroutines run
 * one at a time in submission order.
 */
package com.calverex.smart.call.module.api.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

// Single-threaded pool backing all call module coroutines
private val CallModulePool = ThreadPoolExecutor(
    1,
    1,
    10L,
    TimeUnit.SECONDS,
    LinkedBlockingQueue()
) { runnable -> Thread(runnable, "CallModuleThread") }

/**
 * The dispatcher is created lazily on first access, which happens when callModuleScope is
 * initialised.
 */
val CALL_MODULE: ExecutorCoroutineDispatcher by lazy {
    CallModulePool.asCoroutineDispatcher()
}

/**
 * With a SupervisorJob, a failing child coroutine does not cancel the scope or its sibling
 * coroutines.
 */
val callModuleScope: CoroutineScope = CoroutineScope(
    SupervisorJob() + CALL_MODULE
)
