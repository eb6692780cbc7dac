/*
 * Mutable settings where only udpSecureKey must be given; the ports and the 1200 server timeout
 * have defaults.
 */
package com.calverex.smart.sdk.device.filetrans

data class ApModeConfig(
    var pskId: String? = null,
    var pskKey: String? = null,
    var udpSecureKey: String,
    var localUdpPort: Int = 7666,
    var httpPort: Int = 7443,
    var remoteUdpPort: Int = 7667,
    var remoteIpAddress: String? = null,
    var httpServerTimeout: Int = 1200
)
