/*
 * Immutable record of an ssid, encryption byte and password, whose result flag defaults to false.
 */
package com.calverex.smart.sdk.device.filetrans

data class APInfo(
    val result: Boolean = false,
    val ssid: String,
    val encryption: Byte,
    val pwd: String = ""
)
