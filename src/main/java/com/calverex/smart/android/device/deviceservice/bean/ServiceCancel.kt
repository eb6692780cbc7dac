/*
 * Mutable holder for a cancellation's service, client and server names, each empty by default,
 * with readable text output.
 */
package com.calverex.smart.android.device.deviceservice.bean

class ServiceCancel {
    var service = ""
    var client = ""
    var server = ""
    override fun toString(): String {
        return "ServiceCancel(service='$service', client='$client', server='$server')"
    }
}
