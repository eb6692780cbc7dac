/*
 * Tracks one node's liveness: each heartbeat restarts a 70 second coroutine. If that coroutine
 * runs to the end without being cancelled by a newer heartbeat, it tells the work station to take
 * that node's devices offline.
 */
package com.calverex.sdk.yu.helper

import com.renlaro.android.hholove.impl.P2PLogMapper
import com.calverex.sdk.yu.api.IYuWorkStation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NodeDevice(val id: String, private val workStation: IYuWorkStation?) {

    private var heartbeatJob: Job? = null
    @Volatile
    private var received = false

    fun onHeartbeat() {
        P2PLogMapper.logInfo("NodeDevice ", id, " received heartbeat", "Yu_J_Plugin heartbeat")
        received = true
        restartTimeoutTimer()
    }
    fun restartTimeoutTimer() {
        if (!received) return
        // Cancelling the old check first means that restarting through this method leaves at most
        // one pending check per node.
        heartbeatJob?.cancel()
        checkHeartbeatTimeout()

    }
    fun checkHeartbeatTimeout() {
        heartbeatJob = CoroutineScope(Dispatchers.IO).launch {
            delay(70_000L)
            P2PLogMapper.logInfo("NodeDevice ", id, " checking heartbeats", "Yu_J_Plugin heartbeat")
            // a new heartbeat cancels this job before the delay ends
            if (heartbeatJob?.isCompleted == false) {
                P2PLogMapper.logWarn("NodeDevice ", id, " did not receive heartbeat in time, setting devices offline", "Yu_J_Plugin heartbeat")
                workStation?.offlineYuDevice(id)
            } else {
                P2PLogMapper.logInfo("NodeDevice ", id, " received heartbeat in time", "Yu_J_Plugin heartbeat")
            }
        }

    }

    fun cancelTimeout() {
        heartbeatJob?.cancel()
    }
}
