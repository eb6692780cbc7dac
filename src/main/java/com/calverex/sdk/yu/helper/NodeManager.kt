/*
 * Keeps a process-wide map of Node objects by id, plus one repeating coroutine that sends a
 * heartbeat every 30 seconds while the bound work station is running. bindWorkStation must come
 * before addNode, because each Node keeps the work station it was built with.
 */
package com.calverex.sdk.yu.helper

import com.calverex.sdk.device.WorkStation
import com.calverex.smart.android.common.utils.L
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

private const val TAG = "Yu_J_Plugin heartbeat"

object NodeManager {
    val nodes = ConcurrentHashMap<String, Node>()
    private var workStation: WorkStation? = null
    private var heartbeatTimerJob: Job? = null

    fun bindWorkStation(workStation: WorkStation) {
        this.workStation = workStation
    }

    fun addNode(nodeId: String) {
        // Duplicate ids are ignored, and a new node starts its 70-second timeout at once by being
        // treated as just heard.
        if (nodes.containsKey(nodeId)) {
            return
        }

        val node = Node(nodeId, workStation)
        nodes[nodeId] = node

        node.onHeartbeat()
    }

    fun removeNode(nodeId: String) {
        nodes.remove(nodeId)?.stopHeartbeatTimer()
    }

    /**
     * Cancels the sending loop, then every node's timeout, then empties the map.
     */
    fun stopAll() {
        heartbeatTimerJob?.cancel()
        nodes.forEach {
            it.value.stopHeartbeatTimer()
        }
        nodes.clear()
    }

    fun getNode(nodeId: String): Node? {
        return nodes[nodeId]
    }

    fun isEmpty(): Boolean{
        return nodes.isEmpty()
    }

    fun startHeartbeatTimer() {
        heartbeatTimerJob?.cancel()

        heartbeatTimerJob = CoroutineScope(Dispatchers.Default).launch {

            while (isActive) {

                delay(30_000)
                if (workStation?.isRunning == true) {
                    resumeHeartbeat()
                }
            }
        }
    }

    fun stopHeartbeatTimer() {
        L.i(TAG, "Stopping heartbeat timer")
        heartbeatTimerJob?.cancel()
    }

    fun restartHeartbeatTimer() {
        heartbeatTimerJob?.cancel()
        startHeartbeatTimer()
    }

    private fun resumeHeartbeat() {
        workStation?.sendHeartbeat()
        // This cancels the calling loop's own job and launches a new one, so each 30-second cycle
        // runs in a fresh coroutine.
        startHeartbeatTimer()
    }
}
