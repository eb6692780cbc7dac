/*
 * Keeps one BLE mesh proxy for the current mesh and forwards every mesh operation to it.
 * resetProxy scans the cached device list, skips devices whose proxy setup failed before, and
 * starts setProxy on the first BLE-online mesh device. On success the controller is stored and a
 * status listener is put on that device; on failure the device goes into failProxyDeviceBean. A
 * delayed main-looper message runs resetProxy again, every 3 s while a proxy exists and 1 s after
 * it goes offline or trySetProxy runs. With no proxy set, each forwarding call reports error "220"
 * to its callback.
 */
package com.calverex.sdk.ble.core.blemesh

import android.os.Looper
import android.text.TextUtils
import com.calverex.sdk.bluetooth.BleMeshDeviceUtils
import com.calverex.sdk.bluetooth.BleMeshKeyManager
import com.calverex.sdk.core.PluginManager
import com.calverex.smart.android.blemesh.ble.IBleMeshController
import com.calverex.smart.android.blemesh.ble.IBleMeshDataReceiver
import com.calverex.smart.android.blemesh.ble.IBleMeshNetKey
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.common.utils.SafeHandler
import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.interior.api.IThingDevicePlugin
import com.calverex.smart.interior.device.bean.CommunicationEnum
import com.calverex.smart.sdk.api.IDevListener
import com.calverex.smart.sdk.api.IResultCallback
import com.calverex.smart.sdk.api.IThingDevice
import com.calverex.smart.sdk.bean.DeviceBean

/**
 * Both interfaces are served by the one controller held in targetBleMeshController, so behaviour
 * changes whenever resetProxy or the offline listener replaces or clears it.
 */
object BleMeshControllerManager : IBleMeshController, IBleMeshNetKey {
    private const val TAG = "BleMeshControllerManager"

    private const val HEART_BEAT_TIME_MILLIS = 3000L
    private const val HEART_BEAT_WHAT = 0

    /**
     * Each heartbeat message runs resetProxy on the main thread, which re-arms itself when it
     * starts an attempt or finds a proxy; if the device list is null or no device qualifies,
     * nothing is re-armed and retries stop until heartBeat is called again.
     */
    private val heartBeatHandler by lazy {
        SafeHandler(Looper.getMainLooper()) { msg ->
            if (msg.what == HEART_BEAT_WHAT) {
                // 断开或者失败设置 TargetBleMeshController 为 空开始重新连接代理设备。
                resetProxy()
            }
            false
        }
    }
    /**
     * Looked up once when the object is created; if it is null, every device-list lookup below
     * yields nothing and no proxy can be chosen.
     */
    private var thingDevicePlugin: IThingDevicePlugin? =
        PluginManager.service(IThingDevicePlugin::class.java)
    private var thingDevice: IThingDevice? = null
    private var targetBleMeshController: BleMeshController? = null

    /**
     * 设置代理失败的设备列表
     */
    private val failProxyDeviceBean = hashMapOf<String, DeviceBean>()
    /**
     * Removing before sending keeps at most one pending message, so calls replace rather than
     * stack: heartBeat(3000) then heartBeat(1000) fires once, after 1000 ms.
     */
    private fun heartBeat(delay: Long) {
        heartBeatHandler.removeMessages(HEART_BEAT_WHAT)
        heartBeatHandler.sendEmptyMessageDelayed(HEART_BEAT_WHAT, delay)
    }
    /**
     * 主要用于监听代理设备的变化
     */
    private val devListener = object : IDevListener {
        override fun onDpUpdate(devId: String?, dpStr: String?) {
            L.i(TAG, "onDpUpdate, devId$devId , dpsStr$dpStr")
        }

        override fun onRemoved(devId: String?) {
            L.i(TAG, "onRemoved, devId$devId")
        }

        // Going offline clears the proxy so the heartbeat 1 s later finds it null and scans again;
        // coming online is ignored here.
        override fun onStatusChanged(devId: String?, online: Boolean) {
            if (!online) {
                targetBleMeshController = null
                heartBeat(1000)
            }
        }

        override fun onNetworkStatusChanged(devId: String?, status: Boolean) {
        }

        override fun onDevInfoUpdate(devId: String?) {
        }
    }

    /**
     * 主要用于监听代理设备的变化
     */
    internal fun registerListener(deviceBean: DeviceBean?) {
        // A null bean does nothing; otherwise thingDevice is replaced by a new instance for this
        // device, with the listener attached.
        deviceBean?.let {
            thingDevice = thingDevicePlugin?.newDeviceInstance(it.devId)
            thingDevice?.registerDevListener(devListener)
        }
    }

    /**
     * 设置代理连接
     */
    @Synchronized
    internal fun resetProxy() {
        // With a proxy already set, the branch at 137 only reschedules the check, which keeps the
        // 3 s loop alive.
        if (targetBleMeshController == null){
            L.i(TAG, "[set proxy] targetBleMeshController is null")
            val deviceBeanList = thingDevicePlugin?.devListCacheManager?.devList
            if (deviceBeanList != null) {
                L.i(TAG, "[set proxy] start set targetBleMeshController")
                val size = deviceBeanList.size
                // 设置代理
                for (index in 0 until size) {
                    val deviceBean = deviceBeanList[index]
                    deviceBean?.let {
                        val devId = it.devId
                        // 设置代理失败的设备过滤掉
                        if (!failProxyDeviceBean.containsKey(devId)) {
                            // A device qualifies only if its BLE channel is online and it is a
                            // mesh device; the controller is built with the key stored for its
                            // uuid and the current mesh bean.
                            if (deviceBean.getCommunicationOnline(CommunicationEnum.BLE)
                                &&
                                BleMeshDeviceUtils.isBleMeshDevice(deviceBean)) {
                                val targetDeviceBean = deviceBean
                                val controller = BleMeshController(
                                    deviceBean, BleMeshKeyManager.getInstance().getKey(deviceBean.uuid),
                                    BleMeshManager.getBleMeshBean())
                                // setProxy answers asynchronously, so targetBleMeshController
                                // stays null until onSuccess runs.
                                controller.setProxy(object : IThingResultCallback<Int> {
                                    override fun onSuccess(result: Int?) {
                                        L.i(TAG, "[set proxy] set targetBleMeshController success, result:$result")
                                        targetBleMeshController = controller
                                        registerListener(deviceBean)
                                        heartBeat(HEART_BEAT_TIME_MILLIS)
                                    }

                                    override fun onError(errorCode: String?, errorMessage: String?) {
                                        L.e(TAG, "[set proxy] set targetBleMeshController error, errorCode:$errorCode" +
                                            ", errorMessage:$errorMessage")
                                        // A device with an empty id is never recorded as failed,
                                        // so it can be tried again on every pass.
                                        if (devId.isNotEmpty()) {
                                            failProxyDeviceBean[devId] = targetDeviceBean
                                        }
                                        heartBeat(HEART_BEAT_TIME_MILLIS)
                                        // Clearing the controller after a failure lets the next
                                        // heartbeat, 3 s later, try the next device not in the
                                        // failure map.
                                        targetBleMeshController = null
                                    }
                                })
                                // This heartbeat is armed before the callback arrives; if no
                                // answer has come within 3 s, resetProxy runs with the controller
                                // still null and may start another attempt.
                                heartBeat(HEART_BEAT_TIME_MILLIS)
                                // Only one device is tried per pass; later devices wait for a
                                // later heartbeat.
                                return
                            }
                        }
                    }
                }
            }
        } else {
            heartBeat(HEART_BEAT_TIME_MILLIS)
        }
    }

    /**
     * The receiver goes only to the current controller; with no proxy it is not stored anywhere.
     */
    override fun addBleMeshDataReceiver(receiver: IBleMeshDataReceiver?) {
        targetBleMeshController?.addBleMeshDataReceiver(receiver)
    }

    fun delProxy(callback: IThingResultCallback<Int>?) {
        // The Elvis branch also runs if the controller exists but its delProxy returns null, so
        // the error callback depends on that return value too.
        targetBleMeshController?.delProxy(callback) ?: run {
            callback?.onError(
                "220",
                "BLE_MESH_ERROR_CODE_NO_PROXY"
            )
        }
    }

    override fun getMeshDeviceList(): List<DeviceBean>? {
        return targetBleMeshController?.getMeshDeviceList()
    }

    /**
     * 获取指定 mesh 中特定分类的mesh设备
     *
     * @param category 指定mesh 中特定分类
     */
    override fun getMeshGroupDeviceByCategory(category: String?): List<DeviceBean> {
        // A device is kept when its mesh id equals the current mesh bean's id, its node id is
        // non-empty, it is a mesh device and its product category equals category; the result is a
        // new list, empty when no device matches.
        val resultList = mutableListOf<DeviceBean>()

        val deviceBeanList = thingDevicePlugin?.devListCacheManager?.devList
        if (deviceBeanList != null) {
            val size = deviceBeanList.size
            for (index in 0 until size) {
                val deviceBean = deviceBeanList[index]
                if (BleMeshDeviceUtils.getMeshId(deviceBean)
                    == BleMeshManager.getBleMeshBean()?.meshId){
                    val nodeId = BleMeshDeviceUtils.getNodeId(deviceBean)
                    if (!nodeId.isNullOrEmpty() && BleMeshDeviceUtils.isBleMeshDevice(deviceBean)) {
                        val productBean = deviceBean.getProductBean()
                        if (productBean?.category == category) {
                            resultList.add(deviceBean)
                        }
                    }
                }
            }
        }
        return resultList
    }

    override fun getProxyDeviceBean(): DeviceBean? {
        return targetBleMeshController?.getProxyDeviceBean()
    }

    override fun groupOpt(devId: String?, localIds: List<String>?, opt: Int, callback: IResultCallback?) {
        L.i(TAG, "[groupOpt] devId: ${devId}, opt: $opt ,localIds: $localIds")
        // Same pattern as the other forwarding methods: log, delegate, or report "220" with
        // BLE_MESH_ERROR_CODE_NO_PROXY when the delegate expression is null.
        targetBleMeshController?.groupOpt(devId, localIds, opt, callback) ?: run {
            callback?.onError("220", "BLE_MESH_ERROR_CODE_NO_PROXY")
        }
    }

    override fun isConnected(): Boolean{
        // Comparing with true maps a missing controller to false.
        return targetBleMeshController?.isConnected() == true
    }

    override fun multicastDps(localId: String?, dps: String?, callback: IResultCallback?) {
        L.i(TAG, "[multicastDps] localId: ${localId}, dps: $dps")
        targetBleMeshController?.multicastDps(localId, dps, callback) ?: run {
            callback?.onError("220", "BLE_MESH_ERROR_CODE_NO_PROXY")
        }
    }

    override fun publishDps(
        devId: String?,
        dps: String?,
        callback: IResultCallback?
    ) {
        L.i(TAG, "[publishDps] devId: ${devId}, dps: $dps")
        targetBleMeshController?.publishDps(devId, dps, callback) ?: run {
            callback?.onError("220", "BLE_MESH_ERROR_CODE_NO_PROXY")
        }
    }

    override fun publishDpsNoAck(
        devId: String?,
        dps: String?,
        callback: IResultCallback?
    ) {
        L.i(TAG, "[publishDpsNoAck] devId: ${devId}, dps: $dps")
        targetBleMeshController?.publishDpsNoAck(devId, dps, callback) ?: run {
            callback?.onError("220", "BLE_MESH_ERROR_CODE_NO_PROXY")
        }
    }

    override fun queryDps(devId: String?, dps: String?, callback: IResultCallback?) {
        L.i(TAG, "[queryDps] devId: ${devId}, dps: $dps")
        targetBleMeshController?.queryDps(devId, dps, callback) ?: run {
            callback?.onError("220", "BLE_MESH_ERROR_CODE_NO_PROXY")
        }
    }

    override fun queryGroupList(devId: String?, callback: IThingResultCallback<List<Int>>?) {
        L.i(TAG, "[queryGroupList] devId: ${devId}")
        targetBleMeshController?.queryGroupList(devId, callback) ?: run {
            callback?.onError("220", "BLE_MESH_ERROR_CODE_NO_PROXY")
        }
    }

    override fun removeBleMeshDataReceiver(receiver: IBleMeshDataReceiver?) {
        targetBleMeshController?.removeBleMeshDataReceiver(receiver)
    }

    /**
     * Removes a mesh device from the failure map so that resetProxy may pick it again; the 1 s
     * heartbeat is scheduled even for a null or non-mesh bean, and it does nothing new if a proxy
     * is already set.
     */
    fun trySetProxy(deviceBean: DeviceBean?) {
        deviceBean?.let {
            if (BleMeshDeviceUtils.isBleMeshDevice(deviceBean)) {
                val devId = deviceBean.devId
                if (!TextUtils.isEmpty(devId) && failProxyDeviceBean.containsKey(devId)) {
                    failProxyDeviceBean.remove(devId)
                }
            }
        }
        heartBeat(1000)
    }

    override fun updateNetKey(devId: String?, netKey: String?, callback: IResultCallback?) {
        L.i(TAG, "[updateNetKey] devId: ${devId}")
        targetBleMeshController?.updateNetKey(devId, netKey, callback) ?: run {
            callback?.onError("220", "BLE_MESH_ERROR_CODE_NO_PROXY")
        }
    }

    override fun getMeshGroupDeviceByCategory(category: String?, groupType: Int): List<DeviceBean> {
        val resultList = mutableListOf<DeviceBean>()
        // Only group type 9 produces results; any other type returns an empty list. Unlike the
        // one-argument overload, this check accepts an empty node id and needs only a non-null
        // one.
        if (groupType == 9) {
            val deviceBeanList = thingDevicePlugin?.devListCacheManager?.devList
            if (deviceBeanList != null) {
                val size = deviceBeanList.size
                for (index in 0 until size) {
                    val deviceBean = deviceBeanList[index]
                    if (BleMeshDeviceUtils.isBleMeshDevice(deviceBean)) {
                        if (BleMeshDeviceUtils.getMeshId(deviceBean)
                            == BleMeshManager.getBleMeshBean()?.meshId) {
                            if (BleMeshDeviceUtils.getNodeId(deviceBean) != null) {
                                val productBean = deviceBean.getProductBean()
                                if (productBean?.category == category) {
                                    resultList.add(deviceBean)
                                }
                            }
                        }
                    }
                }
            }
        }
        return resultList
    }
}
