/*
 * Times one connection setup and reports it through the log plugin. The caller brackets each phase
 * with its start and end methods: the atop phase, the socket phase and the overall connect.
 * atopEnd also records the username, first host and client type from the connect info. connectEnd
 * computes cost and sends the report only if connectStart was called earlier, and report adds each
 * phase duration only when both of its stamps exist.
 */
package com.calverex.sdk.aistream.helper

import android.os.SystemClock
import com.renlaro.android.hholove.impl.P2PLogMapper
import com.calverex.sdk.aistream.bean.ConnectMetrics
import com.calverex.sdk.core.PluginManager
import com.calverex.smart.android.aistream.ThingStreamConnectInfo
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.interior.log.IThingLogPlugin

class ConnectMetricsHelper {

    /**
     * Shared record that every method stamps; it is public so callers can read it.
     */
    val metrics = ConnectMetrics()

    fun atopEnd(atopInfo: ThingStreamConnectInfo) {
        metrics.atopEnd = SystemClock.elapsedRealtime()
        metrics.username = atopInfo.username
        // A null or empty host list is reported as "unknown".
        metrics.host = if (atopInfo.hosts != null && atopInfo.hosts.isNotEmpty()) {
            atopInfo.hosts[0]
        } else {
            "unknown"
        }
        metrics.clientType = atopInfo.clientType
    }

    fun atopStart() {
        metrics.atopStart = SystemClock.elapsedRealtime()
    }

    fun connectEnd() {
        metrics.connectEnd = SystemClock.elapsedRealtime()
        metrics.connectStart?.let {
            // Stored as Int milliseconds; for example, a start at 5000 and an end at 5800 give a
            // cost of 800.
            metrics.cost = (metrics.connectEnd!! - it).toInt()
            report()
        }
    }

    fun connectStart() {
        metrics.connectStart = SystemClock.elapsedRealtime()
    }

    fun report() {
        val plugin: IThingLogPlugin? = PluginManager.service(IThingLogPlugin::class.java)
        // Nothing is sent without a registered log plugin, and failures are logged rather than
        // thrown.
        plugin?.let { p ->
            try {
                val args = hashMapOf<String, Any?>()
                args["username"] = metrics.username
                args["host"] = metrics.host
                args["client_type"] = metrics.clientType

                metrics.connectStart?.let { start ->
                    metrics.connectEnd?.let { end ->
                        args["cost"] = end - start
                    }
                }

                metrics.atopStart?.let { start ->
                    metrics.atopEnd?.let { end ->
                        args["time_atop"] = end - start
                    }
                }

                metrics.socketStart?.let { start ->
                    metrics.socketEnd?.let { end ->
                        args["time_socket"] = end - start
                    }
                }

                L.i("ai_stream_ConnectHelper", "Reporting connect metrics: $args")
                p.event("thing_1cc4c42cd834b2adb3b9037779c3e9c8", args)
            } catch (e: Exception) {
                P2PLogMapper.logError(
                    "Error reporting metrics: ",
                    e.message,
                    "ai_stream_ConnectHelper"
                )
            }
        }
    }

    fun socketEnd() {
        metrics.socketEnd = SystemClock.elapsedRealtime()
    }

    fun socketStart() {
        metrics.socketStart = SystemClock.elapsedRealtime()
    }
}
