/*
 * Mutable holder for a service entry: name, ip, client and server default to empty, while desc,
 * token and permit default to null.
 */
package com.calverex.smart.android.device.deviceservice.bean

class ServiceInfo(
    var service: String = "",
    var desc: Any? = null,
    var ip: String = "",
    var client: String = "",
    var server: String = "",
    var token:String? = null,
    var permit:Boolean? = null
) {
    /**
     * The token and permit fields are left out of this text.
     */
    override fun toString(): String {
        return "ServiceInfo(service='$service', desc='$desc', ip='$ip', client='$client', server='$server')"
    }
}
