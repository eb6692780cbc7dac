/*
 * Decides whether a network API name counts as high or low priority. Both checks return false
 * whenever ThingSmartNetWork reports network priority as disabled. A custom list set through
 * setNetworkPriority fully replaces the matching built-in list. The built-in list is consulted
 * only while the custom list is null. Because setNetworkPriority overwrites both lists at once,
 * passing null for one side restores its built-in defaults.
 */
package com.calverex.smart.android.network.util

import androidx.annotation.Keep
import com.renlaro.android.hholove.impl.P2PLogMapper
import com.calverex.smart.android.network.ThingSmartNetWork
import kotlin.jvm.JvmStatic

@Keep
object DefaultNetworkPriorityConfig {
    private const val TAG = "Business DefaultNetworkPriorityConfig"
    /**
     * Null means not configured, which makes the checks use the built-in lists below.
     */
    private var sLowPriorityApis: List<String>? = null
    private var sHighPriorityApis: List<String>? = null

    /**
     * Used only while sHighPriorityApis is null.
     */
    private val DEFAULT_HIGH_PRIORITY_APIs = mutableListOf(
        "smartlife.m.activity.info.get",
        "smartlife.m.api.batch.invoke",
        "smartlife.m.mesh.relation.list",
        "smartlife.m.product.info.get",
        "smartlife.m.device.latest.product.warn.info",
        "smartlife.m.app.version.upgrade",
        "m.life.group.location.list",
        "smartlife.m.location.extend.list",
        "m.life.app.smart.local.device.list",
        "smartlife.m.iconfont.version.get"
    )

    private val DEFAULT_LOW_PRIORITY_APIs = mutableListOf(
        "m.hades.app.real.time.log"
    )

    private fun isDefaultHighPriorityApi(api: String): Boolean {
        return DEFAULT_HIGH_PRIORITY_APIs.contains(api)
    }

    private fun isDefaultLowPriorityApi(api: String): Boolean {
        return DEFAULT_LOW_PRIORITY_APIs.contains(api)
    }

    @JvmStatic
    fun isHighPriorityApi(api: String): Boolean {
        if (!ThingSmartNetWork.enableNetworkPriority()) return false
        // A match in the custom list is logged at warn level and returns true at once.
        sHighPriorityApis?.let { if (it.contains(api)) { P2PLogMapper.logWarn("isHighPriorityApi: ", api, TAG); return true } }
        // Fall back to the built-in list only when no custom list was configured
        if (sHighPriorityApis == null) {
            val isDefault = isDefaultHighPriorityApi(api)
            if (isDefault) P2PLogMapper.logInfo("is default HighPriorityApi: ", api, TAG)
            return isDefault
        }
        // Reached only when a custom list exists without the api. For example, with a custom list
        // ["a"], "smartlife.m.api.batch.invoke" gives false even though the built-in list has it.
        return false
    }

    @JvmStatic
    fun isLowPriorityApi(api: String): Boolean {
        if (!ThingSmartNetWork.enableNetworkPriority()) return false
        // Same rule as the high-priority check: a custom match logs a warning and returns true.
        sLowPriorityApis?.let { if (it.contains(api)) { P2PLogMapper.logWarn("isLowPriorityApi: ", api, TAG); return true } }
        // Fall back to the built-in list only when no custom list was configured
        if (sLowPriorityApis == null) {
            val isDefault = isDefaultLowPriorityApi(api)
            if (isDefault) P2PLogMapper.logInfo("is default LowPriorityApi: ", api, TAG)
            return isDefault
        }
        return false
    }

    @JvmStatic
    fun setNetworkPriority(lowPriorityApis: List<String>?, highPriorityApis: List<String>?) {
        // An empty list, unlike null, turns off the defaults and matches nothing.
        sLowPriorityApis = lowPriorityApis
        sHighPriorityApis = highPriorityApis
    }
}
