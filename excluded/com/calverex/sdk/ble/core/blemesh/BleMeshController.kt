/*
 * Runs request and acknowledge exchanges with a BLE mesh network through a single proxy
 * connection. Each public operation builds a BleMeshMessage, and sendData packs it with
 * bleMeshDataLayer and hands the bytes to iConnectController. If the transfer succeeds and the
 * message needs an ack, it becomes targetTask and a 3000 ms timeout is posted on a main-looper
 * handler; otherwise the callback succeeds at once. Incoming bytes arrive through onReceive, are
 * parsed by the same data layer and routed by response class and sub-command to a handler that
 * matches them against targetTask and ends it with clearTask. Every parsed response then goes to
 * the registered IBleMeshDataReceivers, and only one pending task is tracked at a time.
 */
package com.calverex.sdk.ble.core.blemesh

import android.os.Looper
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.calverex.sdk.ble.core.business.ModuleBusiness
import com.calverex.sdk.bluetooth.BleConnectController
import com.calverex.sdk.bluetooth.BleMeshAddressCache
import com.calverex.sdk.bluetooth.BleMeshAddressUtils
import com.calverex.sdk.bluetooth.BleMeshBusiness
import com.calverex.sdk.bluetooth.BleMeshConfigMessage
import com.calverex.sdk.bluetooth.BleMeshConfigResponse
import com.calverex.sdk.bluetooth.BleMeshDataLayer
import com.calverex.sdk.bluetooth.BleMeshDelProxyMessage
import com.calverex.sdk.bluetooth.BleMeshDeviceUtils
import com.calverex.sdk.bluetooth.BleMeshDpPublishMessage
import com.calverex.sdk.bluetooth.BleMeshDpPublishResponse
import com.calverex.sdk.bluetooth.BleMeshDpQueryMessage
import com.calverex.sdk.bluetooth.BleMeshDpQueryResponse
import com.calverex.sdk.bluetooth.BleMeshGroupListResponse
import com.calverex.sdk.bluetooth.BleMeshGroupOptMessage
import com.calverex.sdk.bluetooth.BleMeshMessage
import com.calverex.sdk.bluetooth.BleMeshMessageFactory
import com.calverex.sdk.bluetooth.BleMeshNetKeyUpdateMessage
import com.calverex.sdk.bluetooth.BleMeshNodeListResponse
import com.calverex.sdk.bluetooth.BleMeshSendMessage
import com.calverex.sdk.bluetooth.BleMeshSendResponse
import com.calverex.sdk.bluetooth.BleMeshSetProxyMessage
import com.calverex.sdk.bluetooth.BleMeshStatusResponse
import com.calverex.sdk.bluetooth.BleMeshTask
import com.calverex.sdk.bluetooth.BleToDeviceDispatcher
import com.calverex.sdk.bluetooth.DpValueChecker
import com.calverex.sdk.bluetooth.DpValueParser
import com.calverex.sdk.core.PluginManager
import com.calverex.smart.android.ble.api.DeviceDataBean
import com.calverex.smart.android.ble.api.OnBleSendChannelListener
import com.calverex.smart.android.ble.api.OnBleToDeviceListener
import com.calverex.smart.android.blemesh.ble.BleMeshResponse
import com.calverex.smart.android.blemesh.ble.IBleMeshAbility
import com.calverex.smart.android.blemesh.ble.IBleMeshDataReceiver
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.common.utils.SafeHandler
import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.interior.api.IThingGroupPlugin
import com.calverex.smart.interior.device.IThingDevListCacheManager
import com.calverex.smart.interior.device.bean.CommunicationEnum
import com.calverex.smart.sdk.api.IResultCallback
import com.calverex.smart.sdk.bean.BleMeshBean
import com.calverex.smart.sdk.bean.DeviceBean
import com.calverex.smart.sdk.bean.GroupBean

/**
 * All three constructor values may be null. With no connection controller, sendData packs the
 * message but nothing is sent and no callback fires. With no bleMeshBean, setProxy and delProxy
 * return at once and the mesh-id filters compare against null.
 */
class BleMeshController(
    private val proxyDeviceBean: DeviceBean?,
    private val iConnectController: BleConnectController?,
    private val bleMeshBean: BleMeshBean?
) : OnBleToDeviceListener, IBleMeshAbility {
    // 当前任务
    var targetTask: BleMeshTask? = null
    // 单设备超时时间
    private val SINGLE_TIMEOUT = 3000L
    private val TAG = "BleMeshController"

    // 业务类
    private val business: BleMeshBusiness by lazy {
        // Created on first use and used only by setProxy, to ask the remote side for a node id
        // when no source address is cached.
        BleMeshBusiness()
    }

    private val thingDevListCacheManager: IThingDevListCacheManager? by lazy {
        // Source of the cached device list that getDeviceBeanByNodeId and the mesh device queries
        // filter by mesh id.
        ThingDevListCacheManager.getInstance()
    }

    /**
     * Plain list with no duplicate check: a receiver added twice gets each response twice, and one
     * remove call takes out only one entry.
     */
    private val iBleMeshDataReceivers = ArrayList<IBleMeshDataReceiver>()

    private val bleMeshManagerHandler: SafeHandler? by lazy {
        // Bound to the main looper, so timeoutRunnable always runs on the main thread whatever
        // thread posted it.
        SafeHandler(Looper.getMainLooper())
    }

    init {
        // Registration happens during construction, so packets dispatched through
        // BleToDeviceDispatcher reach onReceive from the moment the object exists.
        BleToDeviceDispatcher.getInstance().addListener(this)
    }

    // 计时器任务
    val timeoutRunnable = Runnable {
        // Copies targetTask to a local first. If a response handler already cleared the task, the
        // timer does nothing.
        val task = targetTask
        if (task != null) {
            // The caller sees error code "timeout". This is the only way an acked request ends
            // when no matching response ever arrives.
            task.callback()?.onError("timeout", "time out")
            val message = task.message()
            if (message is BleMeshSendMessage) {
                L.e(TAG, "send data timeout, subCmd:${message.subCmd()}, nodeId:${message.nodeId()}")
            }
            // Drops the task directly, without removeCallbacks, because this runnable is the
            // callback that just fired.
            targetTask = null
        }
    }

    private fun clearTask() {
        // Because a single Runnable instance is reused, this cancels any pending post of it, so a
        // request that was answered can no longer be failed by its timer.
        bleMeshManagerHandler?.removeCallbacks(timeoutRunnable)
        targetTask = null
    }

    /**
     * Linear scan of the device cache that returns the first device whose node id equals nodeId
     * and whose mesh id equals bleMeshBean.meshId. For example, if two cached devices share a node
     * id but belong to different meshes, only the one in this controller's mesh is returned. It
     * returns null for a null id or a missing or empty list.
     */
    private fun getDeviceBeanByNodeId(nodeId: String?): DeviceBean? {
        nodeId ?: return null

        val deviceList = thingDevListCacheManager?.devList
        deviceList ?: return null
        if (deviceList.isEmpty()) return null

        for (deviceBean in deviceList) {
            val targetNodeId = deviceBean?.let { BleMeshDeviceUtils.getNodeId(it) }

            if (targetNodeId == nodeId) {
                val targetMeshId = deviceBean?.let { BleMeshDeviceUtils.getMeshId(it) }
                if (targetMeshId == bleMeshBean?.meshId) {
                    return deviceBean
                }
            }
        }

        return null
    }

    private val groupPlugin: IThingGroupPlugin? by lazy {
        PluginManager.service(IThingGroupPlugin::class.java)
    }

    /**
     * The mesh id is only checked for emptiness here and is never compared. The group is chosen by
     * the first localId match in the plugin's group cache.
     */
    private fun getGroupBean(localId: String?): GroupBean? {
        if (TextUtils.isEmpty(localId) || TextUtils.isEmpty(bleMeshBean?.meshId)) return null

        var groupBeanTarget: GroupBean? = null

        val groups = groupPlugin?.groupCacheInstance?.groupList
        groups ?: return null
        if (groups.isEmpty()) return null

        for (groupBean in groups) {
            if (localId == groupBean.localId) { // 根据localId查找群组
                groupBeanTarget = groupBean
                break
            }
        }

        val groupBeanMerge = groupBeanTarget?.let {
            // Fetches the plugin service again and asks its group cache for the devices of the
            // matched group's id. mergeGroupAndDevice then attaches those devices to the group.
            PluginManager.service(IThingGroupPlugin::class.java)
                ?.let { groupPlugin ->
                    mergeGroupAndDevice(
                        it,
                        groupPlugin.groupCacheInstance .getDeviceBeanList(it.id)
                    )
                }
        }

        return groupBeanMerge
    }

    /**
     * Acts only when the pending task is a BleMeshConfigMessage whose ack opcode equals the
     * response opcode, and only finishes it for opcode 3 carried by a BleMeshNodeListResponse. Any
     * other matching opcode leaves the task pending until the timeout.
     */
    private fun handleBleMeshConfigResponse(bleMeshConfigResponse: BleMeshConfigResponse?) {
        if (bleMeshConfigResponse == null) return

        val message = targetTask?.message()
        if (targetTask != null && message is BleMeshConfigMessage) {
            if (message.ackOpCode() == bleMeshConfigResponse.opCode) {
                if (bleMeshConfigResponse.opCode.toInt() == 3 && bleMeshConfigResponse is BleMeshNodeListResponse) {
                    // 是获取列表回复数据
                    val getMeshListResponse = bleMeshConfigResponse
                    if (getMeshListResponse.isSuccess) {
                        // On success the caller receives the node list's listSize rather than a
                        // Boolean.
                        targetTask?.callback()?.onSuccess(getMeshListResponse.listSize)
                    } else {
                        targetTask?.callback()?.onError("$bleMeshConfigResponse.status", "failed")
                    }
                    clearTask()
                }
            }
        }
    }

    /**
     * Routes a send response by its subCmd. Values 5, 4101, 4103 and 4105 must also equal the
     * pending message's ackSubCmd. Values 2 and 6 skip that check and rely on the type test inside
     * handleDpQueryResp. An unlisted subCmd is ignored and the task keeps waiting.
     */
    private fun handleBleMeshSendResponse(bleMeshSendResponse: BleMeshSendResponse?) {
        if (bleMeshSendResponse == null) return
        val message = targetTask?.message()
        if (targetTask == null || message !is BleMeshSendMessage) {
            return
        }
        when (bleMeshSendResponse.subCmd) {
            5 -> {
                if (message.ackSubCmd() == bleMeshSendResponse.subCmd && bleMeshSendResponse is BleMeshDpPublishResponse) {
                    handleDpPublishResp(bleMeshSendResponse)
                }
            }

            2, 6 -> {
                if (bleMeshSendResponse is BleMeshDpQueryResponse) {
                    handleDpQueryResp(bleMeshSendResponse)
                }
            }

            4101 -> {
                if (message.ackSubCmd() == bleMeshSendResponse.subCmd && bleMeshSendResponse is BleMeshStatusResponse) {
                    handleGroupStatusResp(bleMeshSendResponse)
                }
            }

            4103 -> {
                if (message.ackSubCmd() == bleMeshSendResponse.subCmd && bleMeshSendResponse is BleMeshGroupListResponse) {
                    handleGroupListResp(bleMeshSendResponse)
                }
            }

            4105 -> {
                if (message.ackSubCmd() == bleMeshSendResponse.subCmd && bleMeshSendResponse is BleMeshStatusResponse) {
                    handleBleNetKeyUpdateResp(bleMeshSendResponse)
                }
            }
        }
    }

    /**
     * Finishes the task only if the pending message is a BleMeshNetKeyUpdateMessage. On success
     * the callback gets true; otherwise it gets the status as the error code.
     */
    private fun handleBleNetKeyUpdateResp(bleMeshSendNetKeyUpdateResp: BleMeshStatusResponse?) {
        if (bleMeshSendNetKeyUpdateResp == null) return

        val message = targetTask?.message()
        if (targetTask == null || message !is BleMeshNetKeyUpdateMessage) {
            return
        }
        if (bleMeshSendNetKeyUpdateResp.isSuccess) {
            L.i(TAG, "[handleBleNetKeyUpdateResp] success")
            targetTask?.callback()?.onSuccess(true)
        } else {
            L.e(TAG, "[handleGroupStatusResp] error, status:" + bleMeshSendNetKeyUpdateResp.status)
            targetTask?.callback()?.onError(bleMeshSendNetKeyUpdateResp.status.toString(), "error")
        }
        clearTask()
    }

    /**
     * The transaction id must match. A reply with another tid is logged and dropped, leaving the
     * task and its timer in place so that a later matching reply or the timeout still ends it.
     */
    private fun handleDpPublishResp(bleMeshSendDpPublishResponse: BleMeshDpPublishResponse?) {
        if (bleMeshSendDpPublishResponse == null) return

        if (targetTask == null) return

        val message = targetTask!!.message()
        if (message is BleMeshDpPublishMessage) {
            // The sent tid is converted with toInt before comparing, so both sides are compared as
            // Int values.
            if (message.tid().toInt() != bleMeshSendDpPublishResponse.tid) {
                L.e(
                    TAG,
                    "[handleDpPublishResp] tid error, sendTid:${message.tid()}" +
                            ", receiveTid:${bleMeshSendDpPublishResponse.tid}"
                )
                return
            }
            if (bleMeshSendDpPublishResponse.isSuccess) {
                L.i(TAG, "[handleDpPublishResp] success, tid:${message.tid()}")
                targetTask?.callback()?.onSuccess(true)
            } else {
                L.e(TAG, "[handleDpPublishResp] onError, status:${bleMeshSendDpPublishResponse.status}")
                targetTask?.callback()?.onError(bleMeshSendDpPublishResponse.status.toString(), "error")
            }
            clearTask()
        }
    }

    /**
     * Handles a reply only while a BleMeshDpQueryMessage is pending. If the source device is
     * unknown, the DP list is null or empty, or the device has no schema, it returns without
     * calling back or clearing, so the timeout ends the task.
     */
    private fun handleDpQueryResp(bleMeshSendDpQueryResponse: BleMeshDpQueryResponse?) {
        val message = targetTask?.message()
        if (targetTask == null || message !is BleMeshDpQueryMessage || bleMeshSendDpQueryResponse == null) {
            return
        }

        if (bleMeshSendDpQueryResponse.isSuccess) {
            // Encodes the reply's source address and converts it to a node id, the same form that
            // BleMeshDeviceUtils.getNodeId yields for the comparison in getDeviceBeanByNodeId.
            var nodeId = BleMeshAddressUtils.toNodeId(BleMeshAddressUtils.encodeAddress(bleMeshSendDpQueryResponse.srcAddress))
            val deviceBeanByNodeId = getDeviceBeanByNodeId(nodeId)
            if (deviceBeanByNodeId == null) {
                return
            }
            val bleDpBeans = bleMeshSendDpQueryResponse.bleDpBeanList
            // A null list makes the elvis expression return from the method, just as an empty list
            // does.
            if (bleDpBeans?.isEmpty() ?: return) {
                return
            }
            val schemaMap = deviceBeanByNodeId.schemaMap
            if (schemaMap == null || schemaMap.isEmpty()) return

            val resultMap = HashMap<String, Any>()

            for (bleDpBean in bleMeshSendDpQueryResponse.bleDpBeanList) {
                // Schema entries are keyed by the DP id as a string, so a DP id of 1 is looked up
                // under "1". A DP with no schema entry is logged and skipped.
                val schemaBean = schemaMap[bleDpBean?.id.toString()]
                if (schemaBean == null) {
                    L.e(
                        TAG,
                        "[handleDpQueryResp]: checkResult is false, dpId not contain: " +
                                "schemaBean is null:" + bleDpBean.id
                    )
                    continue
                }

                // 转换dp数据
                var value: Any? = null
                // Only type 4 is parsed with the schema bean. Every other type is parsed from its
                // type and raw data alone.
                value = if (bleDpBean.type == 4) {
                    DpValueParser.parseWithSchema(
                        bleDpBean.type,
                        bleDpBean.data,
                        schemaBean
                    )
                } else {
                    DpValueParser.parse(
                        bleDpBean.type,
                        bleDpBean.data
                    )
                }

                // 校验dp数据
                if (DpValueChecker.check(
                        schemaBean,
                        bleDpBean.id.toString(),
                        value
                    )
                ) {
                    if (value == null) {
                        continue
                    }
                    resultMap[bleDpBean.id.toString()] = value
                }
            }

            // The collected map is serialized only for the log line. The callback receives true,
            // not the values.
            val result = JSON.toJSONString(resultMap)
            L.i(TAG, "[handleDpQueryResp] dps:$result")
            targetTask?.callback()?.onSuccess(true)
        } else {
            // Any non-success reply reports code "-1", whatever status it carried.
            targetTask?.callback()?.onError("-1", "query error")
        }

        clearTask()
    }

    /**
     * Reached through the 4103 branch of handleBleMeshSendResponse. It also requires the pending
     * message's own subCmd to be 4102, so it only answers a request sent with that sub-command.
     */
    private fun handleGroupListResp(bleMeshSendGroupListResponse: BleMeshGroupListResponse?) {
        if (bleMeshSendGroupListResponse == null) return
        val message = targetTask?.message()
        if (targetTask == null ||
            message !is BleMeshSendMessage ||
            message.subCmd() != 4102
        ) {
            return
        }

        if (bleMeshSendGroupListResponse.isSuccess) {
            L.i(
                TAG,
                "[handleBleNetKeyUpdateResp] success, groupIds:${bleMeshSendGroupListResponse.groupIds}"
            )
            // Passes groupIds through unchanged. queryGroupList keeps only the Int elements.
            targetTask?.callback()?.onSuccess(bleMeshSendGroupListResponse.groupIds)
        } else {
            L.i(
                TAG,
                "[handleBleNetKeyUpdateResp] error, groupIds:${bleMeshSendGroupListResponse.groupIds}"
            )
            targetTask?.callback()?.onError("-1", "error")
        }

        clearTask()
    }

    /**
     * Finishes only a pending BleMeshGroupOptMessage. On success the callback gets true; otherwise
     * it gets the status string as the error code.
     */
    private fun handleGroupStatusResp(bleMeshSendGroupStatusResponse: BleMeshStatusResponse?) {
        if (bleMeshSendGroupStatusResponse == null) return
        val message = targetTask?.message()
        if (targetTask == null || message !is BleMeshGroupOptMessage) {
            return
        }

        if (bleMeshSendGroupStatusResponse.isSuccess) {
            targetTask?.callback()?.onSuccess(true)
            L.i(TAG, "[handleGroupStatusResp] success")
        } else {
            L.e(TAG, "[handleGroupStatusResp] error, status:" + bleMeshSendGroupStatusResponse.status)
            targetTask?.callback()?.onError(bleMeshSendGroupStatusResponse.status.toString(), "error")
        }
        clearTask()
    }

    /**
     * Changes and returns the same GroupBean instance. A null or empty device list returns the
     * group untouched, so its existing deviceBeans and devIds stay as they were.
     */
    private fun mergeGroupAndDevice(groupBean: GroupBean?, deviceBeans: List<DeviceBean>?): GroupBean? {
        if (groupBean == null) {
            return null
        }
        if (deviceBeans == null || deviceBeans.isEmpty()) {
            return groupBean
        }
        groupBean.deviceBeans = deviceBeans
        val devIds = ArrayList<String>()
        for (deviceBean in deviceBeans) {
            // devIds follows the order of deviceBeans, so index i in both lists refers to the same
            // device.
            devIds.add(deviceBean.devId)
        }
        groupBean.devIds = devIds
        return groupBean
    }

    /**
     * 接收所有消息
     */
    private fun notifyOutListener(baseResp: BleMeshResponse?) {
        baseResp ?: return
        // Every parsed response is forwarded, including ones no handler matched, so outside
        // receivers also see unsolicited reports.
        for (iBleMeshDataReceiver in iBleMeshDataReceivers) {
            iBleMeshDataReceiver.onReceive(baseResp)
        }
    }

    /**
     * The internal handlers run before the outside receivers, so the pending callback is completed
     * and the task cleared before any receiver is notified. A null parse result goes to neither
     * handler and is not forwarded.
     */
    private fun processReceiveData(bleMeshMessage: BleMeshResponse?) {
        if (bleMeshMessage is BleMeshConfigResponse) {
            handleBleMeshConfigResponse(bleMeshMessage)
        } else if (bleMeshMessage is BleMeshSendResponse) {
            handleBleMeshSendResponse(bleMeshMessage)
        }

        notifyOutListener(bleMeshMessage)
    }

    private val bleMeshDataLayer: BleMeshDataLayer by lazy {
        BleMeshDataLayer()
    }

    private fun processReceiveDataByGatt(data: ByteArray?) {
        // Uses the same lazily created data layer that sendData uses to pack messages.
        val bleMeshMessage = bleMeshDataLayer.parse(data)
        processReceiveData(bleMeshMessage)
    }

    override fun onReceive(deviceId: String?, requestParams: DeviceDataBean?) {
        // deviceId is not used. Every packet this dispatcher listener receives is parsed as mesh
        // data, and a null DeviceDataBean passes null to the parser.
        processReceiveDataByGatt(requestParams?.data)
    }

    /**
     * 设置代理
     * proxy control command
     *
     * @param srcAddress 设备地址
     * @param callback 回调
     */
    fun realProxy(srcAddress: Int?, callback: IThingResultCallback<Int>?) {
        // A null srcAddress returns after logging and the callback is never invoked.
        L.i(TAG, "[realProxy] srcAddress:${srcAddress},callback:${callback}")
        srcAddress ?: return
        // The message carries the fixed value 32769 followed by the source address, for example
        // [32769, 5] for address 5.
        val proxyParams = listOf(32769, srcAddress)
        val setProxyMessage = BleMeshSetProxyMessage(proxyParams)
        sendData(
            setProxyMessage,
            ProxyResultCallback(callback, this, srcAddress)
        )
    }

    /**
     * 发送数据并关注结果
     */
    private fun sendData(bleMeshMessage: BleMeshMessage, callback: IThingResultCallback<Any>?) {
        // The callback reaches the caller in exactly one of three ways: on transfer failure here,
        // immediately with true for messages that need no ack, or later through a response handler
        // or timeoutRunnable for acked messages.
        val bytes = bleMeshDataLayer.pack(bleMeshMessage)
        iConnectController?.transferDataApp2Device(
            bytes,
            object : OnBleSendChannelListener {
                override fun onFailure(errorCode: Int, errorMsg: String?) {
                    L.e(TAG, "[sendData] onFailure code:$errorCode ,msg:$errorMsg")
                    // The numeric channel error code is passed on as a string.
                    callback?.onError(errorCode.toString(), errorMsg)
                }

                override fun onSuccess() {
                    // The task is registered only after the transfer reports success, so a
                    // response processed before this point finds no pending task.
                    if (bleMeshMessage.needAck()) {
                        L.i(
                            TAG,
                            "[sendData] success and need ack, setCurrent message as a task, wait for ack"
                        )
                        //设置当前举个任务
                        targetTask = BleMeshTask(
                            bleMeshMessage,
                            callback
                        )
                        bleMeshManagerHandler?.postDelayed(timeoutRunnable, SINGLE_TIMEOUT)
                    } else {
                        // For messages that need no ack, success means only that the bytes were
                        // handed to the channel.
                        callback?.onSuccess(true)
                    }
                }
            },
            false
        )
    }

    override fun addBleMeshDataReceiver(receiver: IBleMeshDataReceiver?) {
        if (receiver != null) {
            iBleMeshDataReceivers.add(receiver)
        }
    }

    override fun removeBleMeshDataReceiver(receiver: IBleMeshDataReceiver?) {
        if (receiver != null) {
            iBleMeshDataReceivers.remove(receiver)
        }
    }

    /**
     * Returns the proxy bean given at construction, which may be null.
     */
    override fun getProxyDeviceBean(): DeviceBean? {
        return proxyDeviceBean
    }

    /**
     * Empty devId or dps, or a device not found by ModuleBusiness, returns with no callback. The
     * node id comes from the device and the network key from bleMeshBean.
     */
    override fun publishDps(
        devId: String?,
        dps: String?,
        resultCallback: IResultCallback?
    ) {
        L.i(TAG, "[publishDps] devId:${devId}, dps:${dps}")
        if (TextUtils.isEmpty(devId) || TextUtils.isEmpty(dps)) {
            return
        }

        val deviceBean = ModuleBusiness.getDeviceBean(devId)
        if (deviceBean != null) {
            sendData(
                BleMeshMessageFactory.createDpPublishMessage(
                    BleMeshDeviceUtils.getNodeId(deviceBean),
                    deviceBean,
                    dps,
                    bleMeshBean?.networkKey
                ),
                object : IThingResultCallback<Any> {
                    override fun onError(errorCode: String?, errorMessage: String?) {
                        L.e(TAG, "publishDps onError, errorCode${errorCode}, errorMessage:${errorMessage}")
                        // Covers both a transfer failure and an acked failure, including the
                        // "timeout" code from timeoutRunnable.
                        resultCallback?.onError(errorCode, errorMessage)
                    }

                    override fun onSuccess(result: Any?) {
                        L.i(TAG, "publishDps success, devId${devId}, dps:${dps}")
                        resultCallback?.onSuccess()
                    }
                })
        }
    }

    /**
     * Same flow as publishDps but uses the factory's no-ack message. The wait for a reply still
     * follows that message's needAck result, not this method's name.
     */
    override fun publishDpsNoAck(devId: String?, dps: String?, resultCallback: IResultCallback?) {
        L.i(TAG, "[publishDpsNoAck] devId:${devId}, dps:${dps}")
        if (TextUtils.isEmpty(devId) || TextUtils.isEmpty(dps)) {
            return
        }

        val deviceBean = ModuleBusiness.getDeviceBean(devId)
        if (deviceBean != null) {
            sendData(
                BleMeshMessageFactory.createDpPublishNoAckMessage(
                    BleMeshDeviceUtils.getNodeId(deviceBean),
                    deviceBean,
                    dps,
                    bleMeshBean?.networkKey
                ),
                object : IThingResultCallback<Any> {
                    override fun onError(errorCode: String?, errorMessage: String?) {
                        L.e(TAG, "publishDps onError, errorCode${errorCode}, errorMessage:${errorMessage}")
                        resultCallback?.onError(errorCode, errorMessage)
                    }

                    override fun onSuccess(result: Any?) {
                        L.i(TAG, "publishDpsNoAck success, devId${devId}, dps:${dps}")
                        resultCallback?.onSuccess()
                    }
                })
        }
    }

    /**
     * Unlike the other operations, empty arguments are reported to the caller, with code "4097".
     */
    override fun multicastDps(localId: String?, dps: String?, resultCallback: IResultCallback?) {
        L.i(TAG, "[multicastDps] localId:${localId}, dps:${dps}")
        if (TextUtils.isEmpty(localId) || TextUtils.isEmpty(dps)) {
            resultCallback?.onError(
                "4097",
                "BLE_MESH_PARAM_ILLEGAL"
            )
            return
        }

        // If the group is not found or has no devices, the call ends silently with no callback.
        var deviceBeans = getGroupBean(localId)?.deviceBeans
        if (deviceBeans != null && !deviceBeans.isEmpty()) {
            // The group's first device serves as the device argument, and localId is passed to the
            // factory in the position that publishDps fills with a node id.
            val deviceBean = deviceBeans[0]
            sendData(
                BleMeshMessageFactory.createDpPublishNoAckMessage(localId, deviceBean, dps, bleMeshBean?.networkKey),
                object : IThingResultCallback<Any> {
                    override fun onSuccess(result: Any?) {
                        L.i(TAG, "multicastDps success, localId:${localId}, dps:${dps}")
                        resultCallback?.onSuccess()
                    }

                    override fun onError(errorCode: String?, errorMessage: String?) {
                        L.e(TAG, "multicastDps onError, errorCode${errorCode}, errorMessage:${errorMessage}")
                        resultCallback?.onError(errorCode, errorMessage)
                    }
                }
            )
        }
    }

    /**
     * 组相关
     *
     * @param devId
     * @param localIds
     * @param opt
     * @param resultCallback
     */
    override fun groupOpt(devId: String?, localIds: List<String>?, opt: Int, resultCallback: IResultCallback?) {
        // opt and localIds are passed unchanged to the factory, and localIds may be null. An empty
        // devId or unknown device returns without a callback.
        L.i(TAG, "[groupOpt] devId:${devId}, opt:${opt}, localIds:${localIds}")
        if (TextUtils.isEmpty(devId)) {
            return
        }
        val deviceBean = ModuleBusiness.getDeviceBean(devId)
        if (deviceBean != null) {
            sendData(
                BleMeshMessageFactory.createGroupOptMessage(localIds, deviceBean, opt),
                object : IThingResultCallback<Any> {
                    override fun onError(errorCode: String?, errorMessage: String?) {
                        L.e(
                            TAG,
                            "[groupOpt] devId:${devId}, opt:${opt}, localIds:${localIds} onError, " +
                                    "errorCode${errorCode}, errorMessage:${errorMessage}"
                        )
                        resultCallback?.onError(errorCode, errorMessage)
                    }

                    override fun onSuccess(result: Any?) {
                        L.i(TAG, "[groupOpt] devId:${devId}, opt:${opt}, localIds:${localIds} onSuccess")
                        resultCallback?.onSuccess()
                    }
                })
        }
    }

    /**
     * Uses the source address cached for this mesh when it is positive. Otherwise it allocates one
     * remotely, caches it under meshId and then proxies. For example, a cached 0 triggers
     * allocation, while a cached 5 goes straight to realProxy(5).
     */
    override fun setProxy(callback: IThingResultCallback<Int>?) {
        bleMeshBean ?: return
        var srcAddress = BleMeshAddressCache.getInstance().getSrcAddress(bleMeshBean.meshId) // 本地有记录srcAddress
        if (srcAddress <= 0) {
            // 远端alloc给srcAddress
            business.allocBleMeshNodeId(
                bleMeshBean.meshId,
                object : Business.ResultListener<Int> {
                    override fun onFailure(
                        bizResponse: BusinessResponse?,
                        bizResult: Int?,
                        apiName: String?
                    ) {
                        callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
                        L.e(
                            TAG,
                            "[setProxy] allocBleMeshNodeId failed, error:${bizResponse?.errorCode}" +
                                    ", errorMsg:${bizResponse?.errorMsg}"
                        )
                    }

                    override fun onSuccess(
                        bizResponse: BusinessResponse?,
                        bizResult: Int?,
                        apiName: String?
                    ) {
                        L.i(TAG, "[setProxy] allocBleMeshNodeId onSuccess, bizResult:$bizResult")
                        // A null allocation result ends the flow without calling the callback.
                        bizResult?.let {
                            BleMeshAddressCache
                                .getInstance()
                                .saveSrcAddress(it, bleMeshBean.meshId)
                            // Updates the captured variable before the call, so realProxy receives
                            // the newly allocated address.
                            srcAddress = it
                            realProxy(srcAddress, callback)
                        }
                    }
                })
        } else {
            realProxy(srcAddress, callback)
        }
    }

    override fun delProxy(callback: IThingResultCallback<Int>?) {
        bleMeshBean ?: return
        // Reads the cached address without checking it and without allocating, so delProxy sends
        // whatever value the cache returns for this mesh.
        val srcAddress = BleMeshAddressCache.getInstance().getSrcAddress(bleMeshBean.meshId)
        L.i(TAG, "[delProxy], srcAddress:${srcAddress},callback:${callback}")
        val proxyParams = listOf(32769, srcAddress)
        sendData(
            BleMeshDelProxyMessage(proxyParams),
            object : IThingResultCallback<Any> {
                override fun onError(errorCode: String?, errorMessage: String?) {
                    L.e(
                        TAG, "[delProxy], srcAddress:${srcAddress},callback:${callback}" +
                                " onError, errorCode:${errorCode} , errorMessage:${errorMessage}"
                    )
                    callback?.onError(errorCode, errorMessage)
                }

                override fun onSuccess(result: Any?) {
                    // Only an Int result is forwarded. Any other success result, such as the true
                    // used for messages that need no ack, gives the caller no callback.
                    if (result is Int) {
                        L.i(
                            TAG, "[delProxy], srcAddress:${srcAddress},callback:${callback}" +
                                    " onSuccess, result:${result}"
                        )
                        callback?.onSuccess(result)
                    }
                }
            })
    }

    override fun updateNetKey(devId: String?, netKey: String?, resultCallback: IResultCallback?) {
        // The key is masked in every log line of this method.
        L.i(TAG, "[updateNetKey] devId:${devId}, netKey:***")
        if (TextUtils.isEmpty(devId)) {
            return
        }
        // The key is passed to the factory as given, even when it is null or empty. Only devId is
        // checked.
        val deviceBean = ModuleBusiness.getDeviceBean(devId)
        if (deviceBean != null) {
            sendData(
                BleMeshMessageFactory.createNetKeyUpdateMessage(deviceBean, netKey),
                object : IThingResultCallback<Any> {
                    override fun onError(errorCode: String?, errorMessage: String?) {
                        L.e(
                            TAG, "[updateNetKey], devId:${devId}, netKey:***" +
                                    " onError, errorCode:${errorCode}, errorMessage:${errorMessage}"
                        )
                        resultCallback?.onError(errorCode, errorMessage)
                    }

                    override fun onSuccess(result: Any?) {
                        L.d(TAG, "[updateNetKey], devId:${devId}, netKey:*** onSuccess")
                        resultCallback?.onSuccess()
                    }
                })
        }
    }

    /**
     * The reply is handled in handleDpQueryResp, which only logs the decoded values. The caller's
     * onSuccess receives no data.
     */
    override fun queryDps(devId: String?, dps: String?, resultCallback: IResultCallback?) {
        if (TextUtils.isEmpty(devId)) {
            return
        }
        val deviceBean = ModuleBusiness.getDeviceBean(devId)
        if (deviceBean != null) {
            sendData(
                BleMeshDpQueryMessage(
                    BleMeshDeviceUtils.getNodeId(deviceBean),
                    deviceBean,
                    dps,
                    bleMeshBean?.networkKey
                ),
                object : IThingResultCallback<Any> {
                    override fun onError(errorCode: String?, errorMessage: String?) {
                        L.e(
                            TAG, "queryDps onError, errorCode${errorCode}, " +
                                    "errorMessage:${errorMessage}"
                        )
                        resultCallback?.onError(errorCode, errorMessage)
                    }

                    override fun onSuccess(result: Any?) {
                        L.i(
                            TAG, "queryDps success, devId${
                                devId
                            }, dps:${dps}"
                        )
                        resultCallback?.onSuccess()
                    }
                })
        }
    }

    /**
     * An empty devId or unknown device returns without a callback.
     */
    override fun queryGroupList(devId: String?, resultCallback: IThingResultCallback<List<Int>>?) {
        L.i(TAG, "[queryGroupList] devId:$devId")
        if (TextUtils.isEmpty(devId)) {
            return
        }
        val deviceBean = ModuleBusiness.getDeviceBean(devId)
        if (deviceBean != null) {
            sendData(
                BleMeshMessageFactory.createGroupListQueryMessage(
                    deviceBean
                ),
                object : IThingResultCallback<Any> {
                    override fun onError(errorCode: String?, errorMessage: String?) {
                        resultCallback?.onError(errorCode, errorMessage)
                    }

                    override fun onSuccess(result: Any?) {
                        L.i(
                            TAG, "[queryGroupList] success:${devId}"
                        )
                        // A non-list success result gives no callback at all. Non-Int list entries
                        // are dropped, for example [1, "x", 3] becomes [1, 3].
                        if (result is List<*>) {
                            val targetList = mutableListOf<Int>()
                            for (item in result) {
                                if (item is Int) {
                                    targetList.add(item)
                                }
                            }
                            L.i(
                                TAG, "[queryGroupList] groupIds:${targetList}"
                            )
                            resultCallback?.onSuccess(targetList)
                        }
                    }
                })
        }
    }


    /**
     * Returns a new list of cached mesh devices whose mesh id equals bleMeshBean.meshId, skipping
     * null entries. If the cache has no list, the result is empty.
     */
    override fun getMeshDeviceList(): MutableList<DeviceBean> {
        var result = mutableListOf<DeviceBean>()
        val deviceBeanList = thingDevListCacheManager?.devList

        if (deviceBeanList != null) {
            for (deviceBean in deviceBeanList) {
                val isMesh = deviceBean?.let { BleMeshDeviceUtils.isBleMeshDevice(it) }
                if (isMesh == true) {
                    val meshId = deviceBean?.let { BleMeshDeviceUtils.getMeshId(it) }
                    if (meshId == bleMeshBean?.meshId) {
                        result.add(deviceBean ?: continue)
                    }
                }
            }
        }
        return result
    }

    override fun getMeshGroupDeviceByCategory(category: String?): MutableList<DeviceBean> {
        // Uses group type 9, the only value the overload below answers with a non-empty list.
        return getMeshGroupDeviceByCategory(category, 9)
    }

    override fun getMeshGroupDeviceByCategory(
        category: String?,
        groupType: Int
    ): MutableList<DeviceBean> {
        // For any groupType other than 9 the result is always an empty list.
        val result = mutableListOf<DeviceBean>()

        if (groupType == 9) {
            val deviceBeanList = thingDevListCacheManager?.devList

            if (deviceBeanList != null) {
                for (deviceBean in deviceBeanList) {
                    val isMesh = deviceBean?.let { BleMeshDeviceUtils.isBleMeshDevice(it) }
                    if (isMesh == true) {
                        val meshId = deviceBean?.let { BleMeshDeviceUtils.getMeshId(it) }
                        // Compares against BleMeshManager.bleMeshBean's mesh id, not this
                        // controller's bleMeshBean field.
                        if (meshId == BleMeshManager.bleMeshBean?.meshId) {
                            // A device must also have a non-null node id, and its product category
                            // must equal category exactly. A null category matches only devices
                            // with a null category or no product bean.
                            if (deviceBean != null && BleMeshDeviceUtils.getNodeId(deviceBean) != null && deviceBean.productBean?.category == category) {
                                result.add(deviceBean ?: continue)
                            }
                        }
                    }
                }
            }
        }

        return result
    }

    override fun isConnected(): Boolean {
        // False when no proxy bean was given. Otherwise it reflects the proxy's BLE communication
        // online flag.
        return proxyDeviceBean != null && proxyDeviceBean.getCommunicationOnline(CommunicationEnum.BLE)
    }
}
