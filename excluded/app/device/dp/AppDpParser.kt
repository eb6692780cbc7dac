/*
 * Keeps one SchemaDpParser per device or group id in a process-wide map, and builds or refreshes
 * each one from the product schema, dp values and dp names of its bean. getParser builds a missing
 * entry by trying the id first as a device and then as a numeric group id. The update methods
 * refresh an existing parser in place, while remove and removeAll drop entries. Every method that
 * touches the map locks on it, so a lookup and the build that follows cannot interleave with
 * another thread.
 */
package app.device.dp

import com.calverex.sdk.core.PluginManager
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.dp.parser.api.IDeviceDpParser
import com.calverex.smart.interior.api.IAppDpParserPlugin
import com.calverex.smart.interior.api.IThingDevicePlugin
import com.calverex.smart.interior.api.IThingGroupPlugin
import com.calverex.smart.sdk.bean.DeviceBean
import com.calverex.smart.sdk.bean.GroupBean
import com.calverex.smart.sdk.bean.ProductBean
import java.util.concurrent.ConcurrentHashMap

object AppDpParser : IAppDpParserPlugin {

    private val devicePlugin: IThingDevicePlugin by lazy {
        PluginManager.service(IThingDevicePlugin::class.java)
    }
    private val groupPlugin: IThingGroupPlugin by lazy {
        PluginManager.service(IThingGroupPlugin::class.java)
    }

    /**
     * Returns null when the id is neither a known device nor a parseable, cached group id. For
     * example, "abc" with no device fails toLong, the exception is logged, and null comes back.
     */
    override fun getParser(id: String): IDeviceDpParser? {
        synchronized(parserCache) {
            if (parserCache[id] == null) {
                //没拿到解析器，找不到设备或者群组，自动触发重新构建
                //如果是群组bean，先查找到
                val devBean = devicePlugin.thingSmartDeviceInstance.getDev(id)
                if (devBean != null) {
                    L.i("AppDpParser", "getParser is  null  update  to  new dev Parser ")
                    update(devBean)
                } else {
                    try {
                        // Group ids are longs, and update(GroupBean) stores the entry under
                        // groupBean.id.toString(). So "123" becomes 123L here, and the parser is
                        // then cached under "123".
                        val gid = id.toLong()
                        val groupBena = groupPlugin.groupCacheInstance.getGroupBean(gid)
                        if (groupBena != null) {
                            L.i("AppDpParser", "getParser is  null  update  to  new group Parser ")
                            update(groupBena)
                        } else {
                            L.i("AppDpParser", "getParser is  null  update  to  new Parser ,but groupbean is null")
                        }
                    } catch (e: Exception) {
                        L.e("AppDpParser", "getParser " + e.message)
                    }
                }

            }
            // After either update call this is non-null, because update caches the parser even
            // when refreshDps throws.
            return parserCache[id]
        }
    }

    override fun remove(id: String) {
        synchronized(parserCache) {
            parserCache.remove(id)
        }
    }

    /**
     * Ids that have no entry are ignored.
     */
    override fun removeAll(ids: MutableList<String>) {
        synchronized(parserCache) {
            for (id in ids) {
                parserCache.remove(id)
            }
        }
    }

    /**
     * A cached parser is reused, so callers already holding it see the refreshed dps. If
     * refreshDps throws, the error is only logged, and the parser is still returned with whatever
     * state it kept.
     */
    override fun update(deviceBean: DeviceBean): IDeviceDpParser {
        synchronized(parserCache) {
            val id = deviceBean.devId
            var productBean = deviceBean.productBean
            if (productBean == null) {
                // This may still be null; refreshDps receives it as it is.
                productBean = devicePlugin.thingSmartDeviceInstance.getProductBeanByVer(deviceBean.productId, deviceBean.productVer)
            }
            val parser = parserCache.getOrPut(id) { SchemaDpParser() }
            L.e("DeviceDpParser", "update deviceBean" + deviceBean.name + " :" + (productBean==null))
            try {
                // Null dps or dp name maps are replaced by empty maps, so refreshDps never gets
                // null for these.
                parser.refreshDps(productBean, deviceBean.dps ?: hashMapOf(), deviceBean.dpName ?: hashMapOf(), devicePlugin.thingSmartDeviceInstance.getStandardProductConfig(deviceBean.productId))
            } catch (e: Exception) {
                L.e("device-DpParser", "update device dp parser failed", e)
            }
            return parser
        }
    }

    /**
     * Takes no lock, and the product is always looked up by product id and version.
     */
    fun getGroupProductBean(groupBean: GroupBean): ProductBean? {
        L.i("DeviceDpParser", "update groupBean :" + groupBean.name + " ,groupBean.pid:" + groupBean.productId + ",groupBean.pv:" + groupBean.productVer)
        return devicePlugin.thingSmartDeviceInstance.getProductBeanByVer(groupBean.productId, groupBean.productVer)

    }

    override fun update(groupBean: GroupBean): IDeviceDpParser {
        synchronized(parserCache) {
            val id = groupBean.id.toString()
            var productBean = getGroupProductBean(groupBean)


            val parser = parserCache.getOrPut(id) { SchemaDpParser() }
            L.i("DeviceDpParser", "update groupBean :" + groupBean.name + ",groupBean.productId: " + groupBean.productId + ",productbean is null:" + (productBean == null))
            if (productBean != null) {
                L.i("DeviceDpParser", "update groupBean :" + groupBean.name + " ,productbean.id:" + productBean.id + " ,productbean.schemaInfo:" + productBean.schemaInfo + ",productbean.shortcut:" + productBean.shortcut)
            }
            try {
                parser.refreshDps(productBean, groupBean.dps ?: hashMapOf(), groupBean.dpName
                        ?: hashMapOf(), devicePlugin.thingSmartDeviceInstance.getStandardProductConfig(groupBean.productId))
            } catch (e: Exception) {
                L.e("group-DpParser", "update groupBean dp parser failed", e)
            }
            return parser
        }
    }

    /**
     * All methods synchronize on this map, which makes the check-then-build in getParser atomic on
     * top of the map's own thread safety.
     */
    private val parserCache by lazy {
        ConcurrentHashMap<String, SchemaDpParser>()
    }

}
