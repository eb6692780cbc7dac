/*
 * Gives scene code one object for publishing data points to devices, groups and meshes, running
 * gateway and local scenes, checking whether a device already matches an action, and watching for
 * dp updates. The device, group and mesh plugins are looked up once and shared by the methods that
 * use them. Publish helpers get a device, group or mesh handle for each call, log the outcome and
 * pass it to an optional callback. Listener helpers instead keep one instance per id in maps, so
 * each register call must be paired with the matching unregister call, which removes the instance
 * and detaches its listeners.
 */
package com.calverex.smart.scene.lib.util

import android.text.TextUtils
import com.calverex.sdk.core.PluginManager
import com.calverex.sdk.os.ThingOSMesh
import com.calverex.smart.android.blemesh.api.IThingBlueMeshDevice
import com.calverex.smart.android.blemesh.bean.DevSceneDataBean
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.device.bean.SchemaBean
import com.calverex.smart.android.device.enums.ModeEnum
import com.calverex.smart.interior.api.IThingBlueMeshPlugin
import com.calverex.smart.interior.api.IThingDevicePlugin
import com.calverex.smart.interior.api.IThingGroupPlugin
import com.calverex.smart.interior.device.IDeviceMqttProtocolListener
import com.calverex.smart.interior.device.confusebean.MQ_205_AddZigbeeSceneBean
import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.model.action.SceneAction
import com.calverex.smart.scene.model.device.StandardSceneInfo
import com.calverex.smart.sdk.ThingBaseSdk
import com.calverex.smart.sdk.api.IDevListener
import com.calverex.smart.sdk.api.IGroupListener
import com.calverex.smart.sdk.api.IThingDevice
import com.calverex.smart.sdk.api.IThingGroup
import com.calverex.smart.sdk.api.bluemesh.IMeshDevListener
import com.calverex.smart.sdk.bean.BatchExecutionDps
import com.calverex.smart.sdk.bean.DeviceBean
import com.calverex.smart.sdk.bean.GroupBean
import java.nio.ByteBuffer
import java.util.Locale

object DeviceUtil {

    const val TAG = "DeviceUtil"

    /**
     * Resolved through PluginManager on first access and reused after that; the group and mesh
     * plugins below work the same way.
     */
    private val devicePlugin: IThingDevicePlugin by lazy { (PluginManager.service(IThingDevicePlugin::class.java)) }
    private val groupDevicePlugin: IThingGroupPlugin by lazy { (PluginManager.service(IThingGroupPlugin::class.java)) }

    private val meshPlugin: IThingBlueMeshPlugin by lazy { (PluginManager.service(IThingBlueMeshPlugin::class.java)) }

    /*
     * Device, mesh and group instances with a registered listener, cached so the listener can be removed later
     */
    private val meshDevListenerInstanceMap: LinkedHashMap<String, IThingBlueMeshDevice> = LinkedHashMap()
    /**
     * Kept apart from the blue-mesh map, so one mesh id can hold both a blue-mesh and a sig-mesh
     * instance, each released only by its own unregister method.
     */
    private val sigMeshDevListenerInstanceMap: LinkedHashMap<String, IThingBlueMeshDevice> = LinkedHashMap()
    private val devListenerInstanceMap: LinkedHashMap<String, IThingDevice> = LinkedHashMap()
    /**
     * Keyed by the numeric group id, unlike the string-keyed device and mesh maps.
     */
    private val groupListenerInstanceMap: LinkedHashMap<Long, IThingGroup> = LinkedHashMap()
    /**
     * Holds the one gateway MQTT callback currently registered, or null; registerGwMqttListener
     * replaces it and unRegisterGwMqttListener clears it.
     */
    private var gwMqttCallBack: IDeviceMqttProtocolListener<MQ_205_AddZigbeeSceneBean>? = null

    /**
     * Strings compare after lowercasing with the default locale, so "ON" equals "on"; other values
     * fall back to equals, so an Int 1 and a Long 1L are not equal.
     */
    private fun equalsIgnoreCaseWhenStr(o1: Any?, o2: Any?) = if (o1 is String && o2 is String) o1.lowercase(Locale.getDefault()) == o2.lowercase(Locale.getDefault()) else o1 == o2

    /**
     * Sends the action's dps straight over the device MQTT channel, addressed by the topic and
     * local id from getDevPublish. The outcome is only logged and is never reported to the caller.
     */
    fun executeDeviceDp(action: SceneAction) {
        val entityId = action.entityId
        val devPublish = getDevPublish(entityId)
        val map = HashMap<String, Any>()
        map["ctype"] = 3
        // cid is the local id: the node id for a device reached through another communication id,
        // or an empty value when the device talks on its own id.
        map["cid"] = devPublish.second
        map["dps"] = action.executorProperty
        L.i("executeDeviceDp", "topic: ${devPublish.first}, localId: ${devPublish.second}")
        // If the plugin exposes no MQTT channel, nothing is sent and nothing is logged.
        devicePlugin?.let {
            (it.mqttChannelInstance)?.let { mqttChannel ->
                mqttChannel.sendDeviceMqttMessage(devPublish.first, map, 5, object :
                    com.calverex.smart.sdk.api.IResultCallback {
                    override fun onError(code: String?, error: String?) {
                        L.e("executeDeviceDp sendDeviceMqttMessage", "devId: $entityId, code:$code error:$error")
                    }

                    override fun onSuccess() {
                        L.i("executeDeviceDp sendDeviceMqttMessage", "devId: $entityId, success")
                    }
                })
            }
        }
    }

    /**
     * Returns the topic (communication id) and the local id used to publish to the device.
     */
    private fun getDevPublish(devId: String): Pair<String, String> {
        // If the device is not found, both the topic and the local id stay equal to devId.
        var topic = devId
        var localId = devId
        getDevice(devId)?.let {
            topic = it.communicationId
            // For example, devId "d1" with communicationId "g1" gives ("g1", nodeId), while
            // communicationId "d1" gives ("d1", "").
            if (!TextUtils.equals(devId, topic)) {
                localId = it.nodeId
            } else {
                localId = ""
            }
        }
        return Pair(topic, localId)
    }

    /**
     * Runs a local scene with group id gid and scene id sid through the gateway's device model,
     * logs the result and forwards it to the callback if one is given.
     */
    fun executeLocalScene(gatewayId: String, gid: String, sid: String, callback: com.calverex.smart.sdk.api.IResultCallback?) {
        devicePlugin.getDevModel(ThingBaseSdk.getApplication(), gatewayId).localSceneExecute(gid, sid, object : com.calverex.smart.sdk.api.IResultCallback {
            override fun onError(code: String?, error: String?) {
                L.e("zigbeeScene publish", "gwId: $gatewayId, gid: $gid, sid: $sid. code:$code error:$error")
                callback?.onError(code, error)
            }

            override fun onSuccess() {
                L.i("zigbeeScene publish", "gwId: $gatewayId, gid: $gid, sid: $sid. success")
                callback?.onSuccess()
            }
        })
    }

    /**
     * Like executeLocalScene, but the scene is named by one scene id and goes through
     * localSceneExecuteNew.
     */
    fun executeLocalSceneNew(gatewayId: String, sceneId: String, callback: com.calverex.smart.sdk.api.IResultCallback?) {
        devicePlugin.getDevModel(ThingBaseSdk.getApplication(), gatewayId).localSceneExecuteNew(sceneId, object : com.calverex.smart.sdk.api.IResultCallback {
            override fun onError(code: String?, error: String?) {
                L.e("localSceneNew publish", "gwId: $gatewayId, sceneId: $sceneId. code:$code error:$error")
                callback?.onError(code, error)
            }

            override fun onSuccess() {
                L.i("localSceneNew publish", "gwId: $gatewayId, sceneId: $sceneId. success")
                callback?.onSuccess()
            }
        })
    }

    /**
     * Runs the scene through the gateway's sceneExecuteMqtt path; the logging and callback
     * forwarding match the local variants.
     */
    fun executeSceneMqtt(gatewayId: String, sceneId: String, callback: com.calverex.smart.sdk.api.IResultCallback?) {
        devicePlugin.getDevModel(ThingBaseSdk.getApplication(), gatewayId).sceneExecuteMqtt(sceneId, object : com.calverex.smart.sdk.api.IResultCallback {
            override fun onError(code: String?, error: String?) {
                L.e("mqttSceneNew publish", "gwId: $gatewayId, sceneId: $sceneId. code:$code error:$error")
                callback?.onError(code, error)
            }

            override fun onSuccess() {
                L.i("mqttSceneNew publish", "gwId: $gatewayId, sceneId: $sceneId. success")
                callback?.onSuccess()
            }
        })
    }

    fun getDevice(deviceId: String): DeviceBean? {
        // getDeviceCommunication and getDeviceNodeId return null whenever this lookup does.
        return devicePlugin.thingSmartDeviceInstance.getDev(deviceId)
    }

    fun getDeviceCommunication(deviceId: String): String? {
        return getDevice(deviceId)?.communicationId
    }

    fun getDeviceNodeId(deviceId: String): String? {
        return getDevice(deviceId)?.nodeId
    }

    fun getGroupDevice(groupId: Long): GroupBean? {
        return groupDevicePlugin.groupCacheInstance.getGroupBean(groupId)
    }

    fun getGroupDevices(groupId: Long): List<DeviceBean>? {
        return groupDevicePlugin.groupCacheInstance.getDeviceBeanList(groupId)
    }

    /**
     * Only actions whose executor is "deviceGroupDpIssue" are checked; for any other executor, or
     * for a missing or empty member list, the answer is false.
     */
    fun groupHasDevice(action: SceneAction, deviceId: String): Boolean {
        if (action.actionExecutor == "deviceGroupDpIssue") {
            val entityId = action.entityId
            // The entity id must be a decimal number here; toLong throws NumberFormatException
            // otherwise.
            getGroupDevices(entityId.toLong())?.let {
                if (it.isNotEmpty()) {
                    return it.any { device -> device.devId == deviceId }
                }
            }
        }
        return false
    }

    /**
     * Publishes a dps string to every device in the group through a new group instance, then logs
     * the result and forwards it to the optional callback.
     */
    fun groupPublishDps(groupId: Long, dps: String, callback: com.calverex.smart.sdk.api.IResultCallback?) {
        groupDevicePlugin.newGroupInstance(groupId).publishDps(dps, object : com.calverex.smart.sdk.api.IResultCallback {
            override fun onError(code: String?, error: String?) {
                L.e("groupDevice publish", "groupId: $groupId, code:$code error:$error")
                callback?.onError(code, error)
            }

            override fun onSuccess() {
                L.i("groupDevice publish", "groupId: $groupId, success")
                callback?.onSuccess()
            }
        })
    }

    fun infraredPublishDps(infraGwId: String, subDeviceId: String, actionDps: String, reportDps: String, callback: com.calverex.smart.sdk.api.IResultCallback?) {
        // The infrared gateway instance sends to the sub-device, carrying both the action dps and
        // the report dps.
        devicePlugin.newDeviceInstance(infraGwId).infraredPublishDps(subDeviceId, actionDps, reportDps, object : com.calverex.smart.sdk.api.IResultCallback {
            override fun onError(code: String?, error: String?) {
                L.e("infraredDevice publish", "infraGwId: $infraGwId, devId: $subDeviceId, code:$code error:$error")
                callback?.onError(code, error)
            }

            override fun onSuccess() {
                L.i("infraredDevice publish", "infraGwId: $infraGwId, devId: $subDeviceId, success")
                callback?.onSuccess()
            }
        })
    }

    /**
     * Returns whether the device already satisfies the action, plus the properties still unmet.
     * With a "dpId" key, only that dp is judged, by how recently it was reported. Without one,
     * every property must equal the device's current value. For a device that is not found, the
     * result is false with the original map.
     */
    fun isAllDeviceDpOk(devId: String, executorProperty: Map<String, Any>): Pair<Boolean, Map<String, Any>> {
        val executorPropertyNow = executorProperty.toMutableMap()
        var dpId: String? = null
        return getDevice(devId)?.let { device ->
            val executorPropertySize = executorProperty.size
            var deviceEqualAction = 0
            // Plain let rather than ?.let, so the block also runs when there is no "dpId" key; str
            // is then null and only the value comparison branch can match.
            executorProperty["dpId"]?.toString().let { str ->
                dpId = str
                device.dps?.let { dps ->
                    for (entry in dps.entries) {
                        if (str != null && TextUtils.equals(str, entry.key)) {
                            // A missing timestamp becomes 0, so the difference from the current
                            // time is huge and the dp counts as stale.
                            val dpTime = device.dpsTime[str] as Long?
                            L.i(TAG, "isAllDeviceDpOk, dpId{ devId: $devId }: $str dpTime: $dpTime")
                            val currentTime = System.currentTimeMillis()
                            L.i(TAG, "isAllDeviceDpOk, currentTime: $currentTime")
                            // A dp reported within the last 1200 ms counts as done and leaves
                            // nothing pending; for example, a report at now minus 800 ms passes
                            // and one at now minus 1500 ms does not.
                            if (Math.abs(currentTime - (dpTime ?: 0L)) < 1200L) {
                                deviceEqualAction++
                                executorPropertyNow.clear()
                            } else {
                                L.w(TAG, "isAllDeviceDpOk, It has been more than 1200 milliseconds since DP last reported.")
                                executorPropertyNow.clear()
                                // On a stale report, the pending map is reduced to just the dpId
                                // key with a placeholder value.
                                executorPropertyNow[str] = Any()
                            }
                            break
                        } else if (executorProperty.containsKey(entry.key) && equalsIgnoreCaseWhenStr(entry.value, executorProperty[entry.key])) {
                            deviceEqualAction++
                            executorPropertyNow.remove(entry.key)
                        }
                    }
                }
            }
            // Example without dpId: {"1": true, "2": "ON"} against device dps {"1": true, "2":
            // "on"} gives 2 matches out of 2, so the result is (true, {}). If "2" were "off", the
            // result is (false, {"2": "ON"}).
            val dpOk = if (dpId != null) deviceEqualAction == 1 else deviceEqualAction == executorPropertySize
            Pair(dpOk, executorPropertyNow)
        } ?: run { Pair(false, executorProperty) }
    }

    /**
     * Returns true as soon as any one property equals the device's current value. This uses plain
     * equals, so "ON" and "on" differ here, unlike in isAllDeviceDpOk.
     */
    fun isDeviceDpOk(devId: String, executorProperty: Map<String, Any>): Boolean {
        getDevice(devId)?.let { device ->
            device.dps?.let {
                it.forEach { dpsEntry ->
                    if (executorProperty.containsKey(dpsEntry.key) && dpsEntry.value == executorProperty[dpsEntry.key]) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Mirrors isAllDeviceDpOk but checks schema modes: a property counts when its schema mode is
     * ModeEnum.WR.type. With a "dpId" key, only that schema entry decides. A missing device or
     * schema map gives false with the original properties.
     */
    fun isAllModeWR(devId: String, executorProperty: Map<String, Any>): Pair<Boolean, Map<String, Any>> {
        val executorPropertyNow = executorProperty.toMutableMap()
        return getDevice(devId)?.let { device ->
            val executorPropertySize = executorProperty.size
            var modeWRAction = 0
            device.schemaMap?.let {
                executorProperty["dpId"]?.toString().let { str ->
                    you@ for (entry in it.entries) {
                        when {
                            // The dpId schema entry alone decides: a WR mode leaves nothing
                            // pending, while any other mode leaves only the dpId key pending. The
                            // loop then stops.
                            str != null && TextUtils.equals(str, entry.key) -> {
                                if (TextUtils.equals((entry.value as SchemaBean).mode, ModeEnum.WR.type)) {
                                    modeWRAction++
                                    executorPropertyNow.clear()
                                } else {
                                    executorPropertyNow.clear()
                                    executorPropertyNow[str] = Any()
                                }
                                break@you
                            }
                            // Each schema entry must hold a SchemaBean, or the cast throws
                            // ClassCastException.
                            executorProperty.containsKey(entry.key) && TextUtils.equals((entry.value as SchemaBean).mode, ModeEnum.WR.type) -> {
                                modeWRAction++
                                executorPropertyNow.remove(entry.key)
                            }
                        }
                    }
                    // With a dpId, the count must be exactly 1; otherwise every property key must
                    // have a WR schema, for example 3 of 3.
                    val modeWR = if (str != null) modeWRAction == 1 else modeWRAction == executorPropertySize
                    return Pair(modeWR, executorPropertyNow)
                }
            } ?: return Pair(false, executorProperty)
        } ?: return Pair(false, executorProperty)
    }

    /**
     * True as soon as any property key has a schema whose mode is WR; false for a missing device
     * or schema map.
     */
    fun isModeWR(devId: String, executorProperty: Map<String, Any>): Boolean {
        getDevice(devId)?.let { device ->
            device.schemaMap?.let {
                for (entry in it.entries) {
                    if (executorProperty.containsKey(entry.key) && TextUtils.equals((entry.value as SchemaBean).mode, ModeEnum.WR.type)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Publishes dps to one node of a blue-mesh network through a new mesh instance; pcc is passed
     * through unchanged.
     */
    fun meshDevicePublishDps(meshId: String, nodeId: String, pcc: String, dps: String, callback: com.calverex.smart.sdk.api.IResultCallback?) {
        meshPlugin.newBlueMeshDeviceInstance(meshId).publishDps(nodeId, pcc, dps, object : com.calverex.smart.sdk.api.IResultCallback {
            override fun onError(code: String?, error: String?) {
                L.e("meshDevice publish", "code:$code error:$error")
                callback?.onError(code, error)
            }

            override fun onSuccess() {
                L.i("meshDevice publish", "success")
                callback?.onSuccess()
            }
        })
    }

    /**
     * Multicasts dps to the mesh group addressed by localId and category, with the same logging
     * and forwarding as the unicast version.
     */
    fun meshGroupPublishDps(meshId: String, localId: String, category: String, dps: String, callback: com.calverex.smart.sdk.api.IResultCallback?) {
        meshPlugin.newBlueMeshDeviceInstance(meshId).multicastDps("$localId", category, dps, object : com.calverex.smart.sdk.api.IResultCallback {
            override fun onError(code: String?, error: String?) {
                L.e("meshGroupDevice publish", "code:$code error:$error")
                callback?.onError(code, error)
            }

            override fun onSuccess() {
                L.i("meshGroupDevice publish", "success")
                callback?.onSuccess()
            }
        })
    }

    @Deprecated(
        message = "This method has been recalled and the function is unavailable",
        replaceWith = ReplaceWith(
            "operateSceneUnderSigMesh(btnId, localId, type, dps, nodeId, nodeIdList, meshId, callback)"
        ),
        level = DeprecationLevel.ERROR
    )
    /**
     * Deprecated at ERROR level, so Kotlin callers fail to compile; the body only reports success
     * and transfers nothing.
     */
    fun operateSceneUnderSigmesh(
        btnId: Int,
        localId: String,
        type: OperateDevActionType,
        dps: String? = null,
        nodeId: String? = null,
        nodeIdList: MutableList<String>? = null,
        callback: IResultCallback<Unit>
    ) {
        callback.onSuccess(Unit)
    }

    /**
     * Packs the scene data into a DevSceneDataBean and starts the transfer on the sig-mesh control
     * for meshId. The caller's callback receives Unit on success and the code and message on
     * error.
     */
    fun operateSceneUnderSigMesh(
        btnId: Int,
        localId: String,
        type: OperateDevActionType,
        dps: String? = null,
        nodeId: String? = null,
        nodeIdList: MutableList<String>? = null,
        meshId: String,
        callback: IResultCallback<Unit>
    ) {
        val devSceneDataBean = DevSceneDataBean().apply {
            // Write maps to type 0 and clear maps to type 2.
            this.type = if (type == OperateDevActionType.ACTION_WRITE) 0 else 2
            sceneId = btnId
            this.localId = localId
            this.dps = dps
            this.nodeId = nodeId
            this.nodeIdList = nodeIdList
        }
        ThingOSMesh.getSigMeshControl(meshId).startSceneDataTransfer(devSceneDataBean, object : com.calverex.smart.sdk.api.IResultCallback {
            override fun onError(code: String?, error: String?) {
                L.e("operateSceneUnderSigMesh startSceneDataTransfer", "code:$code error:$error")
                callback.onError(code, error)
            }

            override fun onSuccess() {
                L.i("operateSceneUnderSigMesh startSceneDataTransfer", "success")
                callback.onSuccess(Unit)
            }
        })
    }

    /**
     * Sends a 7-byte scene payload to the device's mesh node. For a device that is not found,
     * nothing is sent and the callback is never called.
     */
    fun passThroughByLocal(localId: String, sceneId: Int, btnId: String, devId: String, action: Int, callback: IResultCallback<Unit>) {
        getDevice(devId)?.let {
            val meshId = it.meshId
            val nodeId = it.nodeId
            val byteBuffer = ByteBuffer.allocate(7)
            byteBuffer.put(8)
            byteBuffer.put(5)
            // The first four characters of localId are read as two hex bytes; for example, "1A2B"
            // gives 0x1A and 0x2B. A shorter or non-hex localId throws.
            byteBuffer.put(localId.substring(0, 2).toInt(16).toByte())
            byteBuffer.put(localId.substring(2, 4).toInt(16).toByte())
            // sceneId keeps only its low 8 bits, so 300 becomes 44. btnId is parsed as a decimal
            // string before the same narrowing and throws if it is not numeric.
            byteBuffer.put(sceneId.toByte())
            byteBuffer.put(btnId.toByte())
            byteBuffer.put(action.toByte())
            ThingOSMesh.service().passThroughByLocal(meshId, nodeId, 131072004, 208, byteBuffer.array(), object : com.calverex.smart.sdk.api.IResultCallback {
                override fun onError(code: String?, error: String?) {
                    L.e("passThroughByLocal", "code:$code error:$error")
                    callback.onError(code, error)
                }

                override fun onSuccess() {
                    L.i("passThroughByLocal", "success")
                    callback.onSuccess(Unit)
                }
            })
        }
    }

    /**
     * Publishes dps to a single device through a new device instance, then logs the result and
     * forwards it to the optional callback.
     */
    fun publishDps(deviceId: String, dps: String, callback: com.calverex.smart.sdk.api.IResultCallback?) {
        devicePlugin.newDeviceInstance(deviceId).publishDps(dps, object : com.calverex.smart.sdk.api.IResultCallback {
            override fun onError(code: String?, error: String?) {
                L.e("commonDevice publish", "devId: $deviceId, code:$code error:$error")
                callback?.onError(code, error)
            }

            override fun onSuccess() {
                L.i("commonDevice publish", "devId: $deviceId, success")
                callback?.onSuccess()
            }
        })
    }

    /**
     * The IThingDevice instance is cached in a map so its listener can be unregistered later
     */
    fun registerDeviceListener(deviceId: String, listener: (result: String, devId: String) -> Unit) {
        // A cached instance for the id is reused; otherwise a new one is created and stored so
        // unRegisterDevListener can find it later.
        var newDeviceInstance = devListenerInstanceMap[deviceId]
        newDeviceInstance?.let { deviceInstance ->
            L.d(TAG, "retrieve device: $deviceInstance by devId: $deviceId to register listener: ${Integer.toHexString(System.identityHashCode(listener))}")
        }
        if (newDeviceInstance == null) {
            newDeviceInstance = devicePlugin.newDeviceInstance(deviceId)
            L.d(TAG, "newDeviceInstance: $newDeviceInstance for devId: $deviceId to register listener: ${Integer.toHexString(System.identityHashCode(listener))}")
            devListenerInstanceMap[deviceId] = newDeviceInstance
        }
        // Every call adds another listener to the same instance. Only dp updates reach the
        // callback, as (dpStr, devId); the other events are ignored.
        newDeviceInstance.registerDevListener(object : IDevListener {
            override fun onDpUpdate(devId: String, dpStr: String) {
                listener(dpStr, devId)
            }

            override fun onRemoved(devId: String?) {
            }

            override fun onStatusChanged(devId: String?, online: Boolean) {
            }

            override fun onNetworkStatusChanged(devId: String?, status: Boolean) {
            }

            override fun onDevInfoUpdate(devId: String?) {
            }
        })
    }

    fun unRegisterDevListener(deviceId: String) {
        // Removing the entry first means a second unregister for the same id finds nothing and
        // does nothing.
        val deviceInstance = devListenerInstanceMap.remove(deviceId)
        L.d(TAG, "retrieve deviceInstance: $deviceInstance by devId: $deviceId to unRegister listener.")
        deviceInstance?.unRegisterDevListener()
    }

    /**
     * The IThingBlueMeshDevice instance is cached in a map so its listener can be unregistered later
     */
    fun registerMeshDeviceListener(meshId: String, listener: (result: String, meshId: String) -> Unit) {
        var meshInstance = meshDevListenerInstanceMap[meshId]
        if (meshInstance == null) {
            meshInstance = meshPlugin.newBlueMeshDeviceInstance(meshId)
            meshDevListenerInstanceMap[meshId] = meshInstance
        }
        // The callback receives (dps, nodeId), so its second argument is the reporting node's id
        // and not the mesh id.
        meshInstance.registerMeshDevListener(object : IMeshDevListener {
            override fun onDpUpdate(nodeId: String, dps: String, isFromLocal: Boolean) {
                listener(dps, nodeId)
            }

            override fun onStatusChanged(online: List<String>?, offline: List<String>?, gwId: String?) {
            }

            override fun onNetworkStatusChanged(devId: String?, status: Boolean) {
            }

            override fun onRawDataUpdate(bytes: ByteArray?) {
            }

            override fun onDevInfoUpdate(devId: String?) {
            }

            override fun onRemoved(devId: String?) {
            }
        })
    }

    /**
     * Detaches from the cached blue-mesh instance and drops it; an id that was never registered is
     * ignored.
     */
    fun unRegisterMeshDevListener(meshId: String) {
        meshDevListenerInstanceMap.remove(meshId)?.unRegisterMeshDevListener()
    }

    fun registerSigMeshDeviceListener(meshId: String, listener: (result: String, meshId: String) -> Unit) {
        var meshInstance = sigMeshDevListenerInstanceMap[meshId]
        if (meshInstance == null) {
            // Same flow as the blue-mesh version, but it uses a sig-mesh instance held in its own
            // map.
            meshInstance = meshPlugin.newSigMeshDeviceInstance(meshId)
            sigMeshDevListenerInstanceMap[meshId] = meshInstance
        }
        meshInstance.registerMeshDevListener(object : IMeshDevListener {
            override fun onDpUpdate(nodeId: String, dps: String, isFromLocal: Boolean) {
                listener(dps, nodeId)
            }

            override fun onStatusChanged(online: List<String>?, offline: List<String>?, gwId: String?) {
            }

            override fun onNetworkStatusChanged(devId: String?, status: Boolean) {
            }

            override fun onRawDataUpdate(bytes: ByteArray?) {
            }

            override fun onDevInfoUpdate(devId: String?) {
            }

            override fun onRemoved(devId: String?) {
            }
        })
    }

    fun unRegisterSigMeshDevListener(meshId: String) {
        sigMeshDevListenerInstanceMap.remove(meshId)?.unRegisterMeshDevListener()
    }

    fun registerGroupDeviceListener(groupId: Long, listener: (result: Long, devId: String) -> Unit) {
        var newGroupInstance = groupListenerInstanceMap[groupId]
        if (newGroupInstance == null) {
            newGroupInstance = groupDevicePlugin.newGroupInstance(groupId)
            groupListenerInstanceMap[groupId] = newGroupInstance
        }
        newGroupInstance.registerGroupListener(object : IGroupListener {
            // The callback receives the group id first and the dps string second, whatever its
            // parameter names say.
            override fun onDpUpdate(id: Long, dps: String) {
                listener(id, dps)
            }

            override fun onGroupInfoUpdate(id: Long) {
            }

            override fun onGroupRemoved(id: Long) {
            }
        })
    }

    /**
     * Detaches and drops the cached group instance; an unknown group id does nothing.
     */
    fun unRegisterGroupListener(groupId: Long) {
        groupListenerInstanceMap.remove(groupId)?.unRegisterGroupListener()
    }

    /**
     * Registration goes straight to the device plugin with no caching here, so the caller must
     * keep the listener object to unregister it.
     */
    fun <T> registerDeviceMqttListener(clazz: Class<T>, listener: IDeviceMqttProtocolListener<T>) {
        devicePlugin.thingSmartDeviceInstance.registerDeviceMqttListener(clazz, listener)
    }

    fun <T> unRegisterDeviceMqttListener(clazz: Class<T>, listener: IDeviceMqttProtocolListener<T>) {
        devicePlugin.thingSmartDeviceInstance.unRegisterDeviceMqttListener(clazz, listener)
    }

    fun registerGwMqttListener(listener: (action: Int, gwId: String, cids: List<String>, retLs: List<Int>) -> Unit) {
        // An earlier callback is removed first, so at most one gateway listener stays registered.
        if (gwMqttCallBack != null) unRegisterGwMqttListener()
        gwMqttCallBack = IDeviceMqttProtocolListener<MQ_205_AddZigbeeSceneBean> { bean ->
            listener.invoke(bean.action, bean.devId, bean.cids, bean.retLs)
        }.also {
            registerDeviceMqttListener(MQ_205_AddZigbeeSceneBean::class.java, it)
        }
    }

    fun unRegisterGwMqttListener() {
        // Does nothing when no callback is registered.
        gwMqttCallBack?.apply {
            unRegisterDeviceMqttListener(MQ_205_AddZigbeeSceneBean::class.java, this)
            gwMqttCallBack = null
        }
    }

    /**
     * Asks the scene's gateway to add gid and sid to the given cids. The outcome is only logged,
     * because no callback is offered to the caller.
     */
    fun addGidSid(cids: List<String>, sidGid: StandardSceneInfo) {
        L.i("HHHHH", "cid:$cids:ActionAddgid:" + sidGid.gid + "sid:" + sidGid.sid)
        devicePlugin.getDevModel(ThingBaseSdk.getApplication(), sidGid.gwId).addZigBeeScene(
            cids,
            sidGid.gid,
            sidGid.sid,
            object : com.calverex.smart.sdk.api.IResultCallback {
                override fun onError(code: String?, error: String?) {
                    L.e("addGidSid", "gid: ${sidGid.gid}, sid: ${sidGid.sid}. code:$code error:$error")
                }

                override fun onSuccess() {
                    L.i("addGidSid", "gid: ${sidGid.gid}, sid: ${sidGid.sid}. success")
                }
            }
        )
    }

    /**
     * Reverse of addGidSid: asks the gateway to remove the gid and sid from the cids, logging the
     * outcome only.
     */
    fun clearGidSid(cids: List<String>, sidGid: StandardSceneInfo) {
        L.i("HHHHH", "cid:$cids:ActionCleargid:" + sidGid.gid + "sid:" + sidGid.sid)
        devicePlugin.getDevModel(ThingBaseSdk.getApplication(), sidGid.gwId).removeZigBeeScene(
            cids,
            sidGid.gid,
            sidGid.sid,
            object : com.calverex.smart.sdk.api.IResultCallback {
                override fun onError(code: String?, error: String?) {
                    L.e("clearGidSid", "gid: ${sidGid.gid}, sid: ${sidGid.sid}. code:$code error:$error")
                }

                override fun onSuccess() {
                    L.i("clearGidSid", "gid: ${sidGid.gid}, sid: ${sidGid.sid}. success")
                }
            }
        )
    }

    fun batchExecuteDeviceDps(batchExecutionDpsList: List<BatchExecutionDps>, retryCount: Int) {
        // Does nothing when the plugin has no batch execution manager; retryCount is passed
        // through unchanged.
        devicePlugin.batchExecutionManager?.startBatchExecution(batchExecutionDpsList, retryCount)
    }

    /**
     * Selects the DevSceneDataBean type in operateSceneUnderSigMesh: write gives 0, clear gives 2.
     */
    enum class OperateDevActionType {
        ACTION_WRITE,
        ACTION_CLEAR
    }

}
