/*
 * Mutable holder for one connection's client type, host, cost and start/end timestamp pairs, which
 * stay null until set.
 */
package com.calverex.sdk.aistream.bean

data class ConnectMetrics(
    var clientType: Int = 0,
    var username: String = "",
    var host: String = "",
    var cost: Int = 0,
    var connectStart: Long? = null,
    var connectEnd: Long? = null,
    var atopStart: Long? = null,
    var atopEnd: Long? = null,
    var socketStart: Long? = null,
    var socketEnd: Long? = null
)
