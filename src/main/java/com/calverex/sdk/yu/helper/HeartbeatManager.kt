/*
 * Keeps a shared registry of heartbeat nodes and a repeating timer that, every 30 seconds, asks
 * the work station to send a heartbeat while it reports running. init must come before addNode,
 * because each NodeDevice captures the work station when it is created and a node made earlier
 * holds null. Nodes run their own timeouts; the manager only adds, removes and cancels them.
 */
package com.calverex.sdk.yu.helper

import com.calverex.sdk.yu.api.IYuWorkStation
import com.calverex.smart.android.common.utils.L
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object HeartbeatManager {

    val nodes = ConcurrentHashMap<String, NodeDevice>()
    private var heartbeatJob: Job? = null
    private var workStation: IYuWorkStation? = null

    /* -------------------- Node operations -------------------- */

    fun init(workStation: IYuWorkStation) {
        this.workStation = workStation
    }

    fun addNode(nodeId: String) {
        if (nodes.containsKey(nodeId)) return
        val node = NodeDevice(nodeId, workStation)
        nodes[nodeId] = node
        node.onHeartbeat() // mark as alive and start its timeout check right away

    }

    fun removeNode(nodeId: String) {
        // Removing an unknown id does nothing; a removed node has its pending timeout cancelled so
        // it cannot report itself offline later.
        nodes.remove(nodeId)?.cancelTimeout()
    }

    fun getNode(nodeId: String): NodeDevice? = nodes[nodeId]

    fun isNodesEmpty(): Boolean {
        return nodes.isEmpty()
    }

    fun stopAll() {
        heartbeatJob?.cancel()
        nodes.values.forEach { it.cancelTimeout() }
        nodes.clear()

    }

    /* -------------------- Heartbeat logic -------------------- */

    fun startHeartbeatTimer() {
        heartbeatJob?.cancel()
        heartbeatJob = CoroutineScope(Dispatchers.IO).launch {
            // While the work station is not running, the loop keeps waiting in 30 second steps and
            // sends nothing.
            while (isActive) {
                delay(30_000L)
                if (workStation?.isRunning == true) {
                    sendHeartbeatAndReschedule()
                }
            }
        }
    }

    fun stopHeartbeatTimer() {
        L.i("Yu_J_Plugin heartbeat", "Stopping heartbeat timer")
        heartbeatJob?.cancel()
    }

    private fun sendHeartbeatAndReschedule() {
        workStation?.sendHeartbeat()
        // This cancels the loop that is calling it and launches a fresh one; the old coroutine
        // ends at its next suspension point, so heartbeats still go out about once every 30
        // seconds.
        startHeartbeatTimer() // Reschedule
    }


}
