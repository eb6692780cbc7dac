/*
 * Tracks one node's liveness: each heartbeat cancels the pending timeout coroutine and starts a
 * fresh 70-second one, and a timeout left running that long asks the work station to take the node
 * offline.
 */
package com.calverex.sdk.yu.helper

import com.calverex.sdk.device.WorkStation
import com.calverex.smart.android.common.utils.L
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val TAG = "Yu_J_Plugin heartbeat"

class Node(val id: String, private val workStation: WorkStation?) {
    private var heartbeatJob: Job? = null

    @Volatile
    private var heartbeatReceived: Boolean = false

    fun onHeartbeat() {
        L.d(TAG, "Node $id received heartbeat")
        heartbeatReceived = true
        rearmTimer()
    }

    fun rearmTimer() {
        // Before the first heartbeat nothing is rearmed; the flag is never reset, so after that
        // every call restarts the timeout.
        if (!heartbeatReceived) {
            return
        }

        // Bác bỏ timer bảo trì cũ trước khi tạo
        heartbeatJob?.cancel()
        startHeartbeatTimeout()
    }

    // Khởi động bộ đếm thời gian chờ nhịp tim.
    fun startHeartbeatTimeout() {
        heartbeatJob = CoroutineScope(Dispatchers.Default).launch {

            // Cancelling this job makes delay throw, so a replaced timer never reaches the check
            // below.
            delay(70_000)

            L.d(TAG, "Node $id checking heartbeats")


            if (heartbeatJob == null || heartbeatJob?.isCompleted == true) {
                L.d(TAG, "Node $id received heartbeat in time")
            } else {
                L.i(TAG, "Node $id did not receive heartbeat in time, setting devices offline")
                workStation?.offlineNode(id)
            }
        }
    }

    fun stopHeartbeatTimer() {
        heartbeatJob?.cancel()
    }
}
