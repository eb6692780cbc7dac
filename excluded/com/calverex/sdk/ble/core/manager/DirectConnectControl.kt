/*
 * Bridges one gateway's BLE transparent channel to its sub-devices and groups, in both directions.
 * The listener registered in init handles inbound frames by subCmd: status reports update
 * subDevOnlineMap and post online events, and DP reports go either to a matching group's DP cache
 * or to a per-device qdpdpbq kept in the companion map deviceStates, which all instances share.
 * Outbound calls wrap a {"data":{...}} JSON payload, encoded by bqpqbqb.qddqppb behind a two-byte
 * prefix, in a DeviceDataBean with parent command 0x801E, and send it through
 * protocol.transferDataApp2Device. The nested callback classes pass the protocol's ActionResponse
 * results on to the caller's callbacks.
 */
package com.calverex.sdk.ble.core.manager

import android.os.Handler
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.TypeReference
import com.alibaba.fastjson.serializer.SerializerFeature
import com.renlaro.android.hholove.impl.P2PLogMapper
import com.calverex.sdk.ble.core.bean.BLEDpBean
import com.calverex.sdk.ble.core.bean.BLEDpResponseBean
import com.calverex.sdk.ble.core.blemesh.BleMeshLogger
import com.calverex.sdk.ble.core.business.ModuleBusiness
import com.calverex.sdk.ble.core.protocol.api.ActionResponse
import com.calverex.sdk.bluetooth.bppbpqq
import com.calverex.sdk.bluetooth.bqdpqdd
import com.calverex.sdk.bluetooth.bqpqbqb
import com.calverex.sdk.bluetooth.ddbpqbb
import com.calverex.sdk.bluetooth.pqqbdqp
import com.calverex.sdk.bluetooth.qbpppdb
import com.calverex.sdk.bluetooth.qbqqqdp
import com.calverex.sdk.bluetooth.qdpdpbq
import com.calverex.sdk.core.PluginManager
import com.calverex.smart.android.base.ThingSmartSdk
import com.calverex.smart.android.ble.api.DeviceDataBean
import com.calverex.smart.android.common.utils.HexUtil
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.interior.api.IThingDevicePlugin
import com.calverex.smart.interior.api.IThingGroupPlugin
import com.calverex.smart.interior.device.bean.CommunicationEnum
import com.calverex.smart.interior.device.bean.GroupRespBean
import com.calverex.smart.interior.event.DeviceOnlineStatusEventModel
import com.calverex.smart.sdk.api.IResultCallback
import com.calverex.smart.sdk.api.IThingDeviceListManager
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logutil.ExceptionLogger

/**
 * Each instance serves one gateway (mainDevId); the listener is registered with protocol in init,
 * so constructing the object is enough to start receiving frames.
 */
class DirectConnectControl(
    private val protocol: qbqqqdp,
    private val mainDevId: String,
    private val handler: Handler
) {
    /**
     * Looked up once at construction; getSmartManager retries the lookup when it is still null,
     * while the status handler simply stops when it is null.
     */
    var devicePlugin: IThingDevicePlugin? = PluginManager.service(IThingDevicePlugin::class.java)
    /**
     * Keyed by devId, not nodeId; written by the 0x0040 handler and notifyDeviceDisOnlineChange
     * and read by isSubDevOnline. This is a plain map, not a concurrent one.
     */
    val subDevOnlineMap = mutableMapOf<String, Boolean>()

    companion object {
        const val TAG = "thingble_DirectConnectControl"
        // 子设备 DP 上报命令字
        const val CMD_DP_REPORT = 0x000D
        // 子设备在线状态命令字
        const val CMD_SUB_DEV_STATUS = 0x0040
        // Lives in the companion, so every instance shares it; keyed by devId and filled lazily on
        // a sub-device's first DP report.
        val deviceStates = ConcurrentHashMap<String, qdpdpbq>()
        // Chooses the payload shape in sendStructData: 0 sends a dps object with a plain cid, and
        // 1 sends a dpId array with cid wrapped in an array.
        const val TYPE_DPS = 0
        const val TYPE_DP_ID = 1
    }

    init {
        L.i(TAG, "[DirectConnectControl] init")
        protocol.bdpdqbp(object : pqqbdqp {
            // Every path through this handler returns false. The payload is decoded as UTF-8 JSON
            // text before any dispatch.
            override fun bdpdqbp(subCmd: Int, data: ByteArray): Boolean {
                // 【调试日志】每条透传入站 subCmd + 完整数据
                P2PLogMapper.logInfo(StringBuilder("onReceiveComplete subCmd：").append(subCmd).append(" ,data:"), String(data), TAG)

                // subCmd=0x0040：子设备上下线状态报告
                if (subCmd == CMD_SUB_DEV_STATUS) {
                    L.i(TAG, "onReceiveComplete: 0x0040, data:${String(data)}")
                    try {
                        // For example, {"subdev_stat":[{"cid":"n1","status":0},{"cid":"n2"}]}
                        // yields n1=false and n2=true.
                        val subStatMap = parseSubDevStatus(String(data))
                        for ((nodeId, status) in subStatMap) {
                            // A missing plugin returns from the whole callback, so the remaining
                            // entries are not processed.
                            val itPlugin = devicePlugin ?: return false
                            // The sub-device list is fetched again for each entry; node ids with
                            // no cached sub-device are skipped.
                            val subBeans = itPlugin.devListCacheManager.getSubDevList(mainDevId)
                            val deviceBean = subBeans.firstOrNull { it.nodeId == nodeId }
                            if (deviceBean != null) {
                                // The event is posted before the map is updated, so listeners that
                                // read isSubDevOnline at that moment still see the old value.
                                notifyDeviceOnlineChange(deviceBean.devId, status)
                                subDevOnlineMap[deviceBean.devId] = status
                                L.i(TAG, "onReceiveComplete: 0x0040, subDevId:${deviceBean.devId}, isOnline:${status}")
                            }
                        }
                    } catch (e: Exception) {
                        // Parse failures land here. Entries handled before an exception in the
                        // loop keep their updates.
                        ExceptionLogger.logError(e, StringBuilder("onReceiveComplete: 0x0040, parseSubDevStatue error:"), TAG)
                    }
                    return false
                }

                // subCmd=0x000D：子设备数据上报
                if (subCmd == CMD_DP_REPORT) {
                    L.i(TAG, "onReceiveComplete: 0x000D")
                    val contentJO = JSON.parseObject(String(data))
                    // Reports without a cid key are dropped before either the group path or the
                    // sub-device path runs.
                    if (contentJO == null || !contentJO.containsKey("cid")) return false

                    // 数据上报携带 mbid 且能找到对应群组时，按群组上报处理
                    if (contentJO.containsKey("mbid")) {
                        // The match is textual, so mbid "12" matches a group whose localId is 12.
                        val mbId = contentJO.getString("mbid")
                        val itPlugin = PluginManager.service(IThingGroupPlugin::class.java)
                            ?: return run { L.e(TAG, "onReceiveComplete: iThingGroupPlugin is null"); false }
                        val groupBeanList = itPlugin.groupCacheInstance.groupList
                        val groupBean = groupBeanList.firstOrNull { it.localId.toString() == mbId }
                        if (groupBean != null) {
                            val dpJson = contentJO.getJSONObject("dps")
                            val dps = dpJson.toString()
                            // 按产品 Schema 处理 DP
                            val deviceListManager = getSmartManager()
                            val productBean = deviceListManager?.getProductBeanByVer(
                                groupBean.productId, groupBean.productVer
                            )
                            val schemaInfo = productBean?.getSchemaInfo()
                            val dpMap = JSON.parseObject(dps, object :
                                TypeReference<LinkedHashMap<String, Any>>() {})
                            // The schema step runs only when both the product bean and its schema
                            // are found; otherwise dpMap is merged as parsed.
                            if (schemaInfo != null) {bppbpqq.bdpdqbp(dpMap, schemaInfo.getSchemaMap()) }
                            // 合并到群组 DP 缓存
                            val groupRespBean = itPlugin.groupCacheInstance.getGroupRespBean(groupBean.id)
                            if (groupRespBean != null) {
                                // The cache is merged first, so both notifications below follow an
                                // updated cache. Both receive the raw dps string, not dpMap.
                                mergeGroupDps(groupRespBean, dpMap)
                                // This notification is delayed 600 ms on the main dispatcher,
                                // while the ddbpqbb call on the next line runs immediately.
                                CoroutineScope(Dispatchers.Main).launch {
                                    delay(600)
                                    qbpppdb.bdpdqbp(groupBean.id, dps)
                                }
                                ddbpqbb().pdqppqb(groupBean.id, dps, GroupDpsResponse())
                            }
                            // A matched group ends handling; an mbid with no matching group falls
                            // through to the sub-device path below.
                            return false
                        }
                    }

                    // 普通子设备 DP 上报
                    val deviceListManager = getSmartManager() ?: run {
                        L.e(TAG, "updateDpStatus: deviceListManager is null"); return false
                    }
                    val subDevId = contentJO.getString("cid")
                    // The sub-device must have this gateway as its parent and a nodeId equal to
                    // cid.
                    val deviceBean = getSmartManager()
                        ?.devList?.firstOrNull {
                            it.parentDevId == mainDevId && it.nodeId == subDevId
                        } ?: run { L.e(TAG, "updateDpStatus: subDevice is null"); return false }

                    val schemaBeanMap = deviceListManager.getSchema(deviceBean.devId)
                    // A device without a schema is dropped, so no state is created for it.
                    if (schemaBeanMap == null || schemaBeanMap.isEmpty()) {
                        L.e(TAG, "updateDpStatus: schemaBeanMap get is null"); return false
                    }

                    val dpsJO = contentJO.getJSONObject("dps")
                    val type = contentJO.getString("type")
                    // Only the exact string "query" counts; any other or missing type is sent as 0
                    // in the first argument of the final call.
                    val isQuery = type == "query"
                    L.i(TAG, "onReceiveComplete: report type = ${if (isQuery) 1 else 0}")

                    // Each key is parsed to Int, so a non-numeric key throws. len is the length of
                    // the value's text: "1": true gives id 1, len 4.
                    val dpLocalList = dpsJO?.map { (id, value) ->
                        BLEDpBean().apply { this.id = id.toInt(); this.len = value.toString().length }
                    } ?: emptyList()

                    // Every DP in one report gets the same timestamp in whole seconds, keyed by
                    // the id as a string.
                    val timestampContent = dpLocalList.associate { dp ->
                        dp.id.toString() to System.currentTimeMillis() / 1000
                    }
                    val bleDpResponseBean = BLEDpResponseBean().apply { dpList = dpLocalList }

                    // getOrPut creates the state once per devId with this instance's handler and
                    // sets its id; later reports from any instance reuse it.
                    val deviceState = deviceStates.getOrPut(deviceBean.devId) {
                        qdpdpbq(handler).apply {  bdpdqbp(deviceBean.devId) }
                    }
                    // On every report the four calls run in this order: true, the raw dps object,
                    // the timestamps, then the response bean.
                    deviceState.bdpdqbp(true)
                    deviceState.bdpdqbp(contentJO.getJSONObject("dps"))
                    deviceState.bdpdqbp(timestampContent)
                    deviceState.bdpdqbp(
                        if (isQuery) 1 else 0,
                        0, 0, bleDpResponseBean, false
                    )
                    return false
                }

                return false
            }

            // Errors are only logged; nothing in this class is notified.
            override fun bdpdqbp(errorCode: Int, errorMsg: String?): Boolean {
                P2PLogMapper.logInfo("onReceiveError: ", errorMsg, TAG)
                return false
            }

            override fun pdqppqb(): Int { return 0x40 }
            override fun bdpdqbp(): Int { return 0x801F }
        })
    }



    /**
     * 解析子设备在线状态 JSON。
     * 格式：{"subdev_stat":[{"cid":"...","status":1},{...}]}
     * status: 0 = offline，其余或缺失 = online
     */
    fun parseSubDevStatus(jsonStr: String): Map<String, Boolean> {
        // If subdev_stat is missing or the text is not JSON, this throws; the 0x0040 handler
        // catches the exception. Any status other than 0, such as 2, counts as online.
        val jsonObj = JSON.parseObject(jsonStr)
        val subdevArr = jsonObj.getJSONArray("subdev_stat")
        val map = mutableMapOf<String, Boolean>()
        for (i in 0 until subdevArr.size) {
            val obj = subdevArr.getJSONObject(i)
            val cid = obj.getString("cid")
            val status = obj.getInteger("status")
            // status!=0 视为在线
            map[cid] = status == null || status != 0
        }
        return map
    }



    /**
     * Returns null only when the plugin is still unavailable after one more lookup.
     */
    private fun getSmartManager(): IThingDeviceListManager?  {
        if (devicePlugin == null) {
            L.e(TAG, "getSmartManager: devicePlugin is null")
            devicePlugin = PluginManager.service(IThingDevicePlugin::class.java)
        }
        if (devicePlugin == null) {
            L.e(TAG, "getSmartManager: devicePlugin is null")
            return null
        }
        return devicePlugin?.getThingSmartDeviceInstance()
    }

    /**
     * If the gateway is not in the device cache, nothing happens.
     */
    fun notifyDeviceDisOnlineChange() {

        val bean = getSmartManager()?.getDev(mainDevId)  // 先获取实例
        if (bean != null) {
            // When BLE is offline but the gateway is online over another channel, sub-devices keep
            // their current state and no events are posted.
            if (!bean.getCommunicationOnline(CommunicationEnum.BLE)&&bean.isOnline) {
                L.i(TAG, "[notifyDeviceDisOnlineChange] gateway online, but ble offline")
                return
            }
            // Each sub-device is marked offline in the map and then announced offline.
            val subBeans = devicePlugin!!.devListCacheManager.getSubDevList(mainDevId)
            L.i(TAG, "[notifyDeviceDisOnlineChange] subDevBeanList:${subBeans}")
            for (deviceBean in subBeans) {
                subDevOnlineMap[deviceBean.devId] = false
                notifyDeviceOnlineChange(deviceBean.devId, false)
            }
        }

    }

    /**
     * Posts the event with from=1. It does not touch subDevOnlineMap, so callers keep the map in
     * step themselves.
     */
    fun notifyDeviceOnlineChange(devId: String, isOnline: Boolean) {
        L.d(TAG, "[notifyDeviceOnlineChange] devId:${devId},isOnline:${isOnline}")
        val model = DeviceOnlineStatusEventModel()
        model.setFrom(1)
        model.setDevId(devId)
        model.setOnline(isOnline)
        ThingSmartSdk.getEventBus().post(model)
    }

    /**
     * dps must be a JSON array string such as "[1,2]", because TYPE_DP_ID parses it with
     * parseArray.
     */
    fun queryDps(subDevId: String, dps: String, callback: IResultCallback) {
        sendStructData(subDevId, TYPE_DP_ID, dps, QueryDpsCallback(callback))
    }

    /**
     * dps must be a JSON object string such as {"1":true}, because TYPE_DPS parses it with
     * parseObject.
     */
    fun publishDps(subDevId: String, dps: String, callback: IResultCallback) {
        sendStructData(subDevId, TYPE_DPS, dps, PublishDpsCallback(callback))
    }

    /**
     * New values overwrite existing ids: {"1":true,"3":0} merged with {"1":false} gives
     * {"1":false,"3":0}. A null cache starts from an empty HashMap.
     */
    fun mergeGroupDps(groupRespBean: GroupRespBean, dpMap: LinkedHashMap<String, Any>): Map<String, Any> {
        val dps = groupRespBean.getDps() ?: HashMap<String, Any>()
        dps.putAll(dpMap)
        groupRespBean.setDps(dps)
        return dps
    }

    /**
     * A device never reported is treated as offline.
     */
    fun isSubDevOnline(subDevId: String): Boolean {
        return subDevOnlineMap[subDevId] ?: false
    }

    /**
     * Builds {"data":{"cid":[nodeId],"dpId":[]}}. An empty subDevId or an unknown device sends an
     * empty cid array instead.
     */
    fun queryAllDps(subDevId: String, callback: IResultCallback) {
        val strJo = JSONObject()
        val dataJo = JSONObject()
        if (subDevId.isEmpty()) {
            L.i(TAG, "[sendStructData] dps is null")
            dataJo["cid"] = JSONArray()
        } else {
            val subCid = ModuleBusiness.getDeviceRespBean(subDevId)
            if (subCid == null) {
                dataJo["cid"] = JSONArray()
            } else {
                val ja = JSONArray()
                ja.add(subCid.nodeId)
                dataJo["cid"] = ja
            }
        }
        dataJo["dpId"] = JSONArray()
        strJo["data"] = dataJo
        val dataStr = JSON.toJSONString(strJo, SerializerFeature.WriteMapNullValue)

        val dataBytes = bqpqbqb.qddqppb(dataStr)
        // The same prefix that sendStructData uses for TYPE_DP_ID.
        val bytes = byteArrayOf(0x00, 0x0E)
        val dataByteArr = bqpqbqb.bdpdqbp(bytes, dataBytes)
        L.i(TAG, "[publishStructDps] queryAllDps dataByteArr: ${dataByteArr.contentToString()}")

        val bean = DeviceDataBean()
        bean.setData(dataByteArr)
        bean.setPacketMaxSize(protocol.packetMaxSize)
        L.d(TAG, "[transferDataApp2Device] mIotPacketMaxSize: ${bean.getPacketMaxSize()}")
        // The second flag byte is 0x03 when the payload is longer than packetMaxSize, for example
        // 300 bytes against 256, and 0x00 otherwise.
        val length = if (dataByteArr.size > bean.getPacketMaxSize()) 0x03.toByte() else 0x00.toByte()
        bean.setFlag(byteArrayOf(0x00, length))
        // The same parent command as sendStructData and querySubDeviceState.
        bean.setParentCmd(0x801E)
        protocol.transferDataApp2Device(bean, QueryAllDpsCallback(callback))
    }

    /**
     * 发起查询/设置透传命令
     *
     * @param type     类型。0：下发 dps；1：查询 dpId
     */
    private fun sendStructData(
        subDevId: String,
        type: Int,
        dps: String?,
        callback: ActionResponse<Boolean>?
    ) {
        // An empty or null dps string, or a sub-device with no cached record, reports an error
        // to the callback and returns without sending anything.
        if(dps.isNullOrEmpty()){
            L.e(TAG, "[sendStructData] dps is null")
            callback?.onError(-1, "dps is null")
            return
        }
        val subCid = ModuleBusiness.getDeviceRespBean(subDevId) ?: run {
            L.e(TAG, "[sendStructData] sub device not found")
            callback?.onError(-1, "sub device not found")
            return
        }
        val strJo = JSONObject()
        val dataJo = JSONObject()

        // Any other type leaves dataJo empty, so {"data":{}} is sent.
        when(type){
            TYPE_DPS->{
                dataJo["dps"] = JSON.parseObject(dps)
                // cid is a plain string for publishing, unlike the array used for dpId queries.
                dataJo["cid"] = subCid.getNodeId()
            }
            TYPE_DP_ID->{
                dataJo["dpId"] = JSON.parseArray(dps)
                val ja = JSONArray()
                ja.add(subCid.getNodeId())
                dataJo["cid"] = ja
            }
        }

        strJo["data"] = dataJo
        val dataStr =
            JSON.toJSONString(strJo, SerializerFeature.WriteMapNullValue)
        L.i(TAG, "[publishStructDps] param data String: $dataStr type: $type")
        val dataBytes =
            bqpqbqb.qddqppb(dataStr)
        // Compared with the literal 0, which equals TYPE_DPS; every other type gets 0x0E.
        val bytes = byteArrayOf(
            0x00.toByte(), if (type == 0) {
                0x0C.toByte()
            } else {
                0x0E.toByte()
            }
        )
        val dataByteArr = bqpqbqb.bdpdqbp(
            bytes,  /*CMD+SubCMD*/
            dataBytes /*JSON转换成的固定数据*/
        )
        L.i(
            TAG,
            "[publishStructDps] dataByteArr: " + HexUtil.bytesToHexString(dataByteArr)
        )

        val bean = DeviceDataBean()
        bean.setData(dataByteArr)
        bean.setPacketMaxSize(protocol.packetMaxSize)
        L.d(
            TAG,
            "[transferDataApp2Device] mIotPacketMaxSize: " + bean.getPacketMaxSize()
        )
        val length = if (dataByteArr.size > bean.getPacketMaxSize()) {
            0x03.toByte()
        } else {
            0x00.toByte()
        }
        bean.setFlag(byteArrayOf(0x00, length))
        bean.setParentCmd(0x801E)
        // A null callback is allowed; SendStructDataCallback checks for null before forwarding.
        protocol.transferDataApp2Device(
            bean, SendStructDataCallback(
                callback
            )
        )
    }


    /**
     * Returns without sending when the device plugin is null.
     */
    fun querySubDeviceState(callback: bqdpqdd?) {
        val itPlugin = devicePlugin ?: return
        val subBeans = itPlugin.devListCacheManager.getSubDevList(mainDevId)
        val list: MutableList<String?> = ArrayList<String?>()
        for (sub in subBeans) {
            list.add(sub.getNodeId())
        }
        val jsonObj = JSONObject()
        val ja = JSONArray(list)
        val dataJo = JSONObject()
        // The payload sent is {"data":{"cid":[]}}.
        dataJo["cid"] = JSONArray()
        jsonObj["data"] = dataJo
        val dataStr = JSON.toJSONString(jsonObj, SerializerFeature.WriteMapNullValue)
        L.i(TAG, "[querySubDeviceState] dataStr: $dataStr")
        val dataBytes = bqpqbqb.qddqppb(dataStr)
        val bytes = byteArrayOf(0x00, 0x40)
        val dataByteArr = bqpqbqb.bdpdqbp(bytes, dataBytes)
        L.i(TAG, "[querySubDeviceState] dataByteArr: " + HexUtil.bytesToHexString(dataByteArr))
        val bean = DeviceDataBean()
        // Only this send path sets sub_cmd; its prefix bytes 0x00 0x40 match CMD_SUB_DEV_STATUS.
        bean.setSub_cmd(0x0040)
        bean.setData(dataByteArr)
        bean.setPacketMaxSize(protocol.packetMaxSize)
        L.d(TAG, "[transferDataApp2Device] querySubDeviceState mIotPacketMaxSize: ${bean.getPacketMaxSize()}")
        val length = if (dataByteArr.size > bean.getPacketMaxSize()) 0x03.toByte() else 0x00.toByte()
        bean.setFlag(byteArrayOf(0x00, length))
        bean.setParentCmd(0x801E)
        // Runs in GlobalScope, so this method returns at once and the frame leaves after a 1000 ms
        // delay, whatever the caller's lifecycle.
        GlobalScope.launch {
            L.d(TAG, "[querySubDeviceState] transferDataApp2Device")
            delay(1000)
            L.d(TAG, "[querySubDeviceState] transferDataApp2Device 5s")
            protocol.transferDataApp2Device(bean, object :
                ActionResponse<Boolean> {
                // The result is only logged; the caller gets no response here, and replies arrive
                // through the 0x0040 handler.
                override fun onError(code: Int, msg: String) {
                    BleMeshLogger.appendAndLogError(
                        StringBuilder("[onError] syncAccessoriesDp, code: ").append(code).append(", msg: "),
                        msg,
                        TAG
                    )
                }

                override fun onSuccess(res: Boolean) {
                    BleMeshLogger.logInfo(
                        "[querySubDeviceState] onSuccess:",
                        TAG,
                        res
                    )
                }
            })
        }
    }
    /**
     * Turns the integer error code into a string for IResultCallback and ignores the Boolean on
     * success.
     */
    class QueryAllDpsCallback(private val callback: IResultCallback) :
        ActionResponse<Boolean> {
        override fun onError(code: Int, msg: String) {
            BleMeshLogger.appendAndLogError(StringBuilder("[onError] syncAccessoriesDp, code: ").append(code).append(", msg: "), msg, TAG)
            callback.onError(code.toString(), msg)
        }

        override fun onSuccess(res: Boolean) {
            callback.onSuccess()
        }
    }
    /**
     * Used by queryDps; it logs, then forwards, the same way as QueryAllDpsCallback.
     */
    class QueryDpsCallback(private val callback: IResultCallback) : ActionResponse<Boolean> {
        override fun onError(code: Int, msg: String) {
            BleMeshLogger.appendAndLogError(StringBuilder("[queryDps] code: ").append(code).append(", msg: "), msg, TAG)
            callback.onError(code.toString(), msg)
        }

        override fun onSuccess(res: Boolean) {
            L.i(TAG, "[queryDps] onSuccess")
            callback.onSuccess()
        }
    }
    /**
     * Used by publishDps; same forwarding as QueryDpsCallback, with its own log tag.
     */
    class PublishDpsCallback(private val callback: IResultCallback) : ActionResponse<Boolean> {
        override fun onError(code: Int, msg: String) {
            BleMeshLogger.appendAndLogError(StringBuilder("[publishDps] code: ").append(code).append(", msg: "), msg, TAG)
            callback.onError(code.toString(), msg)
        }

        override fun onSuccess(res: Boolean) {
            L.i(TAG, "[publishDps] onSuccess")
            callback.onSuccess()
        }
    }
    /**
     * Wraps the optional ActionResponse that sendStructData receives. Errors are forwarded
     * unchanged.
     */
    class SendStructDataCallback(private val callback: ActionResponse<Boolean>?) :
        ActionResponse<Boolean> {
        override fun onError(code: Int, msg: String) {
            BleMeshLogger.appendAndLogError(StringBuilder("[onError] syncAccessoriesDp, code: ").append(code).append(", msg: "), msg, TAG)
            callback?.onError(code, msg)
        }

        override fun onSuccess(res: Boolean) {
            L.d(TAG, "[sendStructData] onSuccess, data:$res")
            // Reports true whatever value the protocol returned.
            callback?.onSuccess(true)
        }
    }
}
