/*
 * Runs a device-service handshake over DeviceMessageSender. It sends discovery, sync, confirm and
 * cancel requests as JSON built from ReqData, and routes each device reply, chosen by its reqType,
 * to the registered DeviceServiceListener objects. Confirm and cancel take two steps: the request
 * first goes to the server device and is parked in a pending map. When the server's ack arrives,
 * the same ReqData moves to a client map and is sent to the client device, and only the client's
 * ack reaches listeners. The services each device offers are parsed from the supportLanPlus string
 * in the cached device meta and kept in supportServicesCache, which the device lookups share.
 */
package com.calverex.sdk.device.deviceservice

import android.text.TextUtils
import androidx.camera.camera2.internal.StringConcat
import app.mapper.ResultMapper
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.renlaro.android.hholove.impl.P2PLogMapper
import com.calverex.sdk.ble.core.blemesh.BleMeshLogger
import com.calverex.sdk.bluetooth.ApiParamsFactory
import com.calverex.sdk.device.DeviceCacheHolder
import com.calverex.sdk.device.DeviceDataListener
import com.calverex.sdk.device.DeviceMessageSender
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.device.deviceservice.api.DeviceServiceListener
import com.calverex.smart.android.device.deviceservice.api.IDeviceServiceManager
import com.calverex.smart.android.device.deviceservice.bean.ReqData
import com.calverex.smart.android.device.deviceservice.bean.ServiceCancel
import com.calverex.smart.android.device.deviceservice.bean.ServiceConfirmAck
import com.calverex.smart.android.device.deviceservice.bean.ServiceDiscovery
import com.calverex.smart.android.device.deviceservice.bean.ServiceInfo
import com.calverex.smart.android.device.deviceservice.bean.ServiceResponse
import com.calverex.smart.android.device.deviceservice.bean.ServiceSync
import com.calverex.smart.android.device.deviceservice.bean.SupportServices
import com.calverex.smart.sdk.api.IResultCallback
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * As a Kotlin object it is created once, on first access, which runs init; the listener list and
 * all maps are shared by every caller.
 */
object ThingDeviceServiceManager : IDeviceServiceManager {
    /**
     * Also used by the nested callback classes below for their log lines.
     */
    val TAG = "device_service ThingDeviceServiceManager"

    // service manager listeners
    private val listeners: MutableList<DeviceServiceListener> = ArrayList()


    //servicesJson cache
    private val supportServicesCache: ConcurrentHashMap<String, SupportServices> = ConcurrentHashMap()

    // pending confirm cache svcConfirmAck svcCancelAck
    private val pendingConfirms: ConcurrentHashMap<String, ReqData<ServiceInfo>> = ConcurrentHashMap()
    /**
     * Holds a svcCancel request from serviceCancel until the server's svcCancelAck. The key is
     * service + server + client joined with no separator: service "light", server "d1" and client
     * "d2" give "lightd1d2". cancelToClient and dealCancelAck build the same key.
     */
    private val pendingCancels: ConcurrentHashMap<String, ReqData<ServiceCancel>> = ConcurrentHashMap()

    // client confirm cache
    private val clientConfirms: ConcurrentHashMap<String, ReqData<ServiceInfo>> = ConcurrentHashMap()

    // client cancel cache
    private val clientCancels: ConcurrentHashMap<String, ReqData<ServiceCancel>> = ConcurrentHashMap()

    init {
        L.d(TAG, "ThingDeviceServiceManager init")
        // Because the sender is started and the listener registered here, replies are received
        // only after some call has touched this object.
        DeviceMessageSender.start()
        DeviceMessageSender.addDataListener(object : DeviceDataListener {
            override fun onMessage(devId: String, jsonData: String) {
                val jsonObject = JSON.parseObject(jsonData)
                val reqType = jsonObject.getString("reqType")
                P2PLogMapper.logDebug("onResponse: ", reqType, ", data=", jsonData, TAG)
                // Each branch below parses the data object again from its string form into its own
                // bean class.
                val jsonObject1 = jsonObject.getJSONObject("data")
                // A message without a data object is logged and dropped, whatever its reqType.
                if(jsonObject1 == null){
                    L.e(TAG, "onResponse: jsonObject is null")
                    return
                }
                val data = jsonObject1.toJSONString()
                when(reqType){
                    "svcNotify" -> {
                        // svcNotify reaches onDiscovered without the sender's devId; svcResp below
                        // does pass devId to onSyncResponse.
                        val serviceInfo = JSON.parseObject(data, ServiceInfo::class.java)
                        listeners.forEach{
                            it.onDiscovered(serviceInfo)
                        }
                    }
                    "svcResp" -> {
                        val serviceResponse = JSON.parseObject(data, ServiceResponse::class.java)
                        listeners.forEach{
                            it.onSyncResponse(devId, serviceResponse)
                        }
                    }
                    "svcConfirmAck" -> {
                        // Errors while handling an ack, such as a body that does not parse, are
                        // caught and logged here.
                        try {
                            this@ThingDeviceServiceManager.dealConfirmAck(data, devId)
                        }catch (e: Exception) {
                            L.e(TAG, "onResponse: dealConfirmAck error: $e")
                        }
                    }
                    "svcCancelAck" -> {
                        try {
                            this@ThingDeviceServiceManager.dealCancelAck(data)
                        }catch (e: Exception) {
                            L.e(TAG, "onResponse: dealCancelAck error: $e")
                        }
                    }
                    else ->{
                        // Any other reqType is only logged; no listener is called.
                        P2PLogMapper.logDebug("onResponse: ", data, TAG)
                    }
                }
            }
        })
    }

    override fun addDeviceServiceListener(listener: DeviceServiceListener) {
        // A listener already in the list is not added again, so each one is notified once per
        // event.
        if (listeners.contains(listener)) {
            return
        }
        listeners.add(listener)
    }

    override fun getClientDevices(service: String): List<String> {
        return findDevices(service, ThingDeviceServiceManagerClientDevicesChecker)
    }

    override fun getServerDevices(service: String): List<String> {
        return findDevices(service, ThingDeviceServiceManagerServerDevicesChecker)
    }

    /**
     * Re-reads and re-parses supportLanPlus from the cached device meta each time instead of
     * reading supportServicesCache, and refreshes the cache on success. It returns null when the
     * device has no cached entry, no supportLanPlus key, an empty string, or JSON that fails to
     * parse.
     */
    override fun getSupportServices(devId: String): SupportServices? {
        var supportServices: SupportServices? = null
        // get devResp from cache
        val devRespBean = DeviceCacheHolder.getCacheManager().getDevRespBean(devId)
        if(devRespBean != null){
            // get meta
            val meta = devRespBean.meta

            // get supportLanPlus field in meta
            if(meta != null && meta.containsKey("supportLanPlus")){
                val serviceJson = meta["supportLanPlus"] as String?
                try {
                    if (!TextUtils.isEmpty(serviceJson)) {
                        // parse to SupportServices
                        supportServices = JSON.parseObject(serviceJson, SupportServices::class.java)
                        if (supportServices != null) {
                            // put to cache supportLanPlus
                            supportServicesCache[devId] = supportServices
                        }
                    }
                }catch (e: Exception){
                    P2PLogMapper.logError("getSupportServices: parseObject error, serviceJson=", serviceJson, TAG)
                }
            }
        }
        return supportServices
    }

    override fun removeDeviceServiceListener(listener: DeviceServiceListener) {
        listeners.remove(listener)
    }

    /**
     * Only the server device is sent the request. A second cancel with the same service, server
     * and client overwrites the pending entry.
     */
    override fun serviceCancel(serviceCancel: ServiceCancel, callback: IResultCallback) {
        L.i(TAG, "serviceCancel: $serviceCancel")
        val reqData = ReqData<ServiceCancel>()
        reqData.reqType = "svcCancel"
        reqData.data = serviceCancel
        pendingCancels[serviceCancel.service + serviceCancel.server + serviceCancel.client] = reqData
        val jsonObject = JSON.toJSON(reqData) as JSONObject
        DeviceMessageSender.sendMessage(serviceCancel.server, jsonObject, callback)
    }

    override fun serviceConfirm(serviceInfo: ServiceInfo, permit: Boolean, callback: IResultCallback) {
        L.i(TAG, "serviceConfirm: $serviceInfo permit=$permit")
        val reqData = ReqData<ServiceInfo>()
        reqData.reqType = "svcConfirm"
        // if serviceInfo.desc is string, parse to json object, otherwise use an empty one

        if(serviceInfo.desc is String) {
            serviceInfo.desc = JSON.parseObject(serviceInfo.desc as String?)
        }else{
            serviceInfo.desc = JSONObject()
        }
        reqData.data = serviceInfo
        // The token is a random UUID with its hyphens removed, 32 hex characters. It ties both the
        // server's and the client's svcConfirmAck to this request.
        val token = UUID.randomUUID().toString()
        val formatToken = token.replace("-","")
        // reqData.data is this same serviceInfo object, so the token and permit set here appear in
        // the message serialized below and in the parked entry.
        serviceInfo.token = formatToken
        serviceInfo.permit = permit
        // Server "d1" with token "abc" gives the key "d1_abc". dealConfirmAck builds its key from
        // the acking devId, so only an ack from the server device matches this entry.
        pendingConfirms[serviceInfo.server + "_" + formatToken] = reqData
        val jsonObject = JSON.toJSON(reqData) as JSONObject
        DeviceMessageSender.sendMessage(serviceInfo.server, jsonObject, callback)
    }

    override fun serviceDiscovery(devId: String, service: String, callback: IResultCallback) {
        P2PLogMapper.logInfo("serviceDiscovery: devId=", devId, ", serviceName=", service, TAG)
        // An empty devId fails with code "1001" and nothing is sent.
        if(TextUtils.isEmpty(devId)){
            callback.onError("1001", "devId is empty")
            return
        }
        val reqData = ReqData<ServiceDiscovery>()
        reqData.reqType = "svcDiscovery"
        reqData.data = ServiceDiscovery(service)
        val jsonObject = JSON.toJSON(reqData) as JSONObject
        DeviceMessageSender.sendMessage(devId, jsonObject, callback)
    }

    override fun serviceSync(devId: String, serviceName: String, serverDeviceIds: List<String>, callback: IResultCallback) {
        L.i(TAG, "serviceSync: devId=$devId, service=$serviceName")
        val reqData = ReqData<ServiceSync>()
        reqData.reqType = "svcSync"
        val serviceSync = ServiceSync()
        serviceSync.service = serviceName
        serviceSync.servers = serverDeviceIds
        reqData.data = serviceSync
        // The request is turned into a JSON string and parsed back, so the JSONObject that is sent
        // is built from that text.
        val jsonObject = (JSON.toJSON(reqData) as JSONObject).toJSONString()
        val jsonObject1 = JSON.parseObject(jsonObject)
        DeviceMessageSender.sendMessage(devId, jsonObject1, callback)
    }

    /**
     * Handles both steps of a confirm. A match in pendingConfirms is the server's ack and forwards
     * the request to the client. A match in clientConfirms is the client's ack and notifies
     * listeners. An ack that matches neither map is ignored.
     */
    private fun dealConfirmAck(data: String, devId: String) {
        val serviceConfirmAck = JSON.parseObject(data, ServiceConfirmAck::class.java)
        val key = ResultMapper.concatThree(devId, "_", serviceConfirmAck.token)
        val serviceConfirm = pendingConfirms[key]
        if(serviceConfirm != null){
            // The entry is removed before forwarding, so a repeated server ack with the same token
            // does not send to the client again.
            pendingConfirms.remove(key)
            val confirmData = serviceConfirm.data
            L.i(TAG, "confirm server success, start to confirm client")
            this.confirmToClient(serviceConfirm, ServiceConfirmCallback(confirmData))
        }
        val serviceConfirm1 = clientConfirms[key]
        if(serviceConfirm1 != null){
            clientConfirms.remove(key)
            val confirmData = serviceConfirm1.data
            if(confirmData != null) {
                P2PLogMapper.logInfo(
                    StringConcat.newBuilder("confirm success, client=", confirmData.client, ", server=", confirmData.server, ", service="),
                    serviceConfirmAck.service,
                    TAG
                )
                listeners.forEach {
                    // A null permit is reported to listeners as false.
                    it.onConfirmed(confirmData, confirmData.permit?:false)
                }
            }
        }
    }

    /**
     * Unlike confirm acks, the key here comes only from the ack body's service, server and client,
     * not from the device that sent it.
     */
    private fun dealCancelAck(data: String){
        val serviceCancel = JSON.parseObject(data, ServiceCancel::class.java)
        val key = ResultMapper.concatThree(serviceCancel.service, serviceCancel.server, serviceCancel.client)
        val serviceCancel1 = pendingCancels[key]
        if(serviceCancel1 != null){
            L.i(TAG, "cancel server success, start to confirm client")
            pendingCancels.remove(key)
            val cancelData = serviceCancel1.data
            this.cancelToClient(serviceCancel1, ServiceCancelCallback(cancelData))
        }
        // clientCancels is checked only when the ack did not match pendingCancels, so the entry
        // cancelToClient has just put into clientCancels waits for the client's own ack.
        val serviceCancel2 = if (serviceCancel1 == null) clientCancels[key] else null
        if(serviceCancel2 != null){
            clientCancels.remove(key)
            val cancelData = serviceCancel2.data
            if(cancelData != null){
                L.i(TAG, "cancel success, $cancelData")
                listeners.forEach {
                    it.onCanceled(cancelData)
                }
            }
        }
    }

    // callback for the confirm sent to the client
    class ServiceConfirmCallback(private val info: ServiceInfo?) : IResultCallback {
        /**
         * Only logs; it carries the ServiceInfo solely for the message text.
         */
        override fun onSuccess() {
            P2PLogMapper.logDebug(
                StringConcat.newBuilder("send confirm to client success. client=", info?.client, ", server=", info?.server, ", service="),
                info?.service,
                TAG
            )
        }

        /**
         * Only logs the failure. The clientConfirms entry stays in place, and no listener is told
         * that the confirm did not reach the client.
         */
        override fun onError(code: String?, error: String?) {
            val builder = StringConcat.newBuilder("confirm error, client=", info?.client, ", server=", info?.server, ", service=")
            ApiParamsFactory.appendParts(builder, info?.service, ", code=", code, ", error=")
            BleMeshLogger.appendAndLogError(builder, error, TAG)
        }
    }

    // callback for the cancel sent to the client
    private class ServiceCancelCallback(private val info: ServiceCancel?) : IResultCallback {
        /**
         * Logs only; onSuccess here means the cancel was sent to the client, not that the client
         * acked it.
         */
        override fun onSuccess() {
            L.i(
                TAG,
                "dispatch success, client=${info?.client}, server=${info?.server}, service=${info?.service}"
            )
        }

        /**
         * A failed send is only logged. Its clientCancels entry stays, and listeners hear nothing.
         */
        override fun onError(code: String?, error: String?) {
            L.e(
                TAG,
                "dispatch error, client=${info?.client}, server=${info?.server}, service=${info?.service}, code=$code, error=$error"
            )
        }
    }
    /**
     * Also called from dealConfirmAck once the server acks. It parks the request in clientConfirms
     * under client + "_" + token and sends the unchanged ReqData to the client device, still typed
     * svcConfirm and carrying the same token and permit. Null data fails with "1001" and sends
     * nothing.
     */
    fun confirmToClient(serviceConfirm: ReqData<ServiceInfo>, callback: IResultCallback) {
        L.i(TAG, "confirmToClient: $serviceConfirm")
        val confirmData = serviceConfirm.data
        if(confirmData == null){
            callback.onError("1001", "confirmData is null")
            return
        }
        // The client's svcConfirmAck must return this token, because dealConfirmAck rebuilds this
        // key from the client's devId and that token.
        clientConfirms[confirmData.client + "_" + confirmData.token] = serviceConfirm
        val jsonObject = JSON.toJSON(serviceConfirm) as JSONObject
        // send to client
        DeviceMessageSender.sendMessage(confirmData.client, jsonObject, callback)
    }
    /**
     * Mirrors confirmToClient for cancels. The entry is stored under the same service + server +
     * client key that dealCancelAck rebuilds, and the unchanged svcCancel ReqData is sent to the
     * client device. Null data fails with "1001".
     */
    fun cancelToClient(serviceCancel: ReqData<ServiceCancel>, callback: IResultCallback) {
        L.i(TAG, "cancelToClient: $serviceCancel")
        val cancelData = serviceCancel.data
        if(cancelData == null){
            callback.onError("1001", "cancelData is null")
            return
        }
        clientCancels[cancelData.service + cancelData.server + cancelData.client] = serviceCancel
        val jsonObject = JSON.toJSON(serviceCancel) as JSONObject
        // send to client
        DeviceMessageSender.sendMessage(cancelData.client, jsonObject, callback)
    }

    /**
     * Returns the ids of cached devices whose parsed services pass serviceChecker for the given
     * service, in device-list order. Devices with unreadable or missing supportLanPlus are left
     * out.
     */
    private fun findDevices(service: String, serviceChecker: Function2<SupportServices, String, Boolean>): List<String> {
        // get all devices from cache
        val devList = DeviceCacheHolder.getCacheManager()?.devRespBeanList ?: return emptyList()
        val devIds = ArrayList<String>()
        devList.forEach {
            if(it != null){
                val devId = it.devId
                // The cache is tried first, so a device parsed earlier is not parsed again when it
                // matches.
                var supportServices = supportServicesCache[devId]

                // cached supportLanPlus matches the service
                if(supportServices != null && serviceChecker.invoke(supportServices, service)){
                    devIds.add(devId)
                }else{
                    // get meta
                    val meta = it.meta
                    // This is reached when the cache has no entry or the cached entry fails the
                    // checker. The meta is then parsed again, and the cache is overwritten with
                    // the result.
                    if(meta != null && meta.containsKey("supportLanPlus")){
                        // A supportLanPlus value that is not a String skips this device;
                        // return@forEach moves on to the next device rather than leaving
                        // findDevices.
                        val serviceJson = meta["supportLanPlus"] as? String ?: return@forEach
                        try {
                            supportServices = JSON.parseObject(serviceJson, SupportServices::class.java)
                            if (supportServices != null) {
                                // put to cache supportLanPlus
                                supportServicesCache[devId] = supportServices
                                if(serviceChecker.invoke(supportServices, service)){
                                    devIds.add(devId)
                                }
                            }
                        }catch (e: Exception){
                            // A parse failure is logged, and the device is left out of the result.
                            L.e(TAG, "getDevices: parseObject error, serviceJson=$serviceJson")
                        }
                    }
                }
            }
        }
        return devIds
    }

}
