/*
 * Bridge state with a required enable value and an optional ssid, password, hide and follow.
 */
package com.calverex.smart.android.device.bridge.bean

class DeviceBridgeInfo(
    var enable: Int,
    var ssid: String? = null,
    var passwd: String? = null,
    var hide: Int = 0,
    var follow: Int = 0,
) {
    /**
     * Leaves passwd out of the string.
     */
    override fun toString(): String =
        "DeviceBridgeInfo(enable=$enable, ssid=$ssid, isHide=$hide, isFollow=$follow)"
}
