/*
 * Groups a device id and resCode with a nullable list of connected stations.
 */
package com.calverex.smart.android.device.bridge.bean

class DeviceBridgeConnectStatus(var devId: String?, var resCode: Int, var staList: List<DeviceBridgeConnectInfo>?) {
    /**
     * Each entry of staList prints through its own toString.
     */
    override fun toString(): String {
        return "DeviceBridgeConnectStatus(devId=$devId, resCode=$resCode, staList=$staList)"
    }
}
