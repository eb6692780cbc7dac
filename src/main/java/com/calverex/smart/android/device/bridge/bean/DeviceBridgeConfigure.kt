/*
 * Serializable result holding a required resCode plus an optional ssid and password and the hide
 * and follow flags.
 */
package com.calverex.smart.android.device.bridge.bean

import java.io.Serializable

class DeviceBridgeConfigure(
    var resCode: Int,
    var ssid: String? = null,
    var passwd: String? = null,
    var hide: Int = 0,
    var follow: Int = 0,
) : Serializable {
    /**
     * Leaves passwd out and labels hide and follow as isHide and isFollow.
     */
    override fun toString(): String {
        return "DeviceBridgeConfigure(resCode=$resCode, ssid=$ssid, isHide=$hide, isFollow=$follow)"
    }
}
