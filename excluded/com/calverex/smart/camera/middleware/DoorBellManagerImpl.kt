/*
 * Tracks incoming doorbell calls pushed by devices and lets the app answer, hang up or refuse them
 * while telling registered observers what happened. Pushes arrive through the listener set up in
 * init and pass through handle43Protocol, which drops intercepted or expired ones and hands the
 * rest to generateCallModel, which stores a DoorBellManager per message id and starts its
 * countdown. While stored calls exist, a 308 listener feeds handle308Protocol, which applies stop,
 * cancel and accept events from elsewhere. Answering and hanging up publish a 308 message through
 * sendDoorBellEvent, and removeCallModel clears handlers and unregisters the 308 listener once no
 * call remains.
 */
package com.calverex.smart.camera.middleware

import android.text.TextUtils

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.calverex.smart.android.camera.api.IThingHomeCamera
import com.calverex.smart.android.camera.api.bean.CameraPushDataBean
import com.calverex.smart.android.camera.sdk.ThingIPCSdk
import com.calverex.smart.android.camera.sdk.api.IThingIPCDoorBellManager
import com.calverex.smart.android.camera.sdk.api.IThingIPCDoorBellMsgIntercept
import com.calverex.smart.android.camera.sdk.bean.ThingDoorBellCallModel
import com.calverex.smart.android.camera.sdk.callback.IDoorBellConfigDataSource
import com.calverex.smart.android.camera.sdk.callback.ThingSmartDoorBellObserver
import com.calverex.smart.android.network.util.TimeStampManager
import com.calverex.smart.camera.utils.chaos.L
import com.calverex.smart.sdk.api.IResultCallback
import com.calverex.smart.sdk.api.IThingGetBeanCallback

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A Kotlin object, so init runs once, on first access, and all state below is shared by every
 * caller and both push listeners.
 */
object DoorBellManagerImpl : IThingIPCDoorBellManager {
    private const val TAG = "ThingIPCDoorBellManager"
    /**
     * Returned by answerDoorBellCall and hangupDoorBellCall on success; the negative codes below
     * are their failure results.
     */
    private const val NORMAL_ERROR_CODE = 0
    private const val NO_SUCH_CALL = -2300
    private const val CALL_HAS_BEEN_ANSWERED_BY_SOMEONE_ELSE = -2301
    private const val CALL_HAS_BEEN_CANCELED = -2302
    private const val CALL_HAS_BEEN_TIMEOUT = -2303
    private const val CALL_HAS_BEEN_ANSWERED = -2304
    private const val CALL_STATUS_ERROR = -2305
    private const val CALL_NOT_SUPPORT = -2306

    /**
     * Lazy, so the camera instance is first fetched when init registers the push listener.
     */
    private val homeCamera: IThingHomeCamera by lazy { ThingIPCSdk.getHomeProxy().cameraInstance }
    /**
     * Copy-on-write list, so observers can add or remove themselves from inside a callback while
     * forEach iterates a snapshot.
     */
    private val observers = CopyOnWriteArrayList<ThingSmartDoorBellObserver>()
    /**
     * Keyed by the message id given to generateCallModel; this is the key that answer, hang-up,
     * refuse and getCallModelByMessageId look up.
     */
    private val callModels = ConcurrentHashMap<String, DoorBellManager>()
    /**
     * Set by set43MsgIntercept; when it returns true for a push, the push is dropped before any
     * call is created.
     */
    private var msgIntercept: IThingIPCDoorBellMsgIntercept? = null

    override fun addObserver(observer: ThingSmartDoorBellObserver?) {
        L.i(TAG, "addObserver:$observer")
        // A null observer is ignored, and addIfAbsent keeps one entry per observer even if added
        // twice.
        observer?.let {
            observers.addIfAbsent(it)
        }
    }

    override fun removeObserver(observer: ThingSmartDoorBellObserver?) {
        L.i(TAG, "removeObserver:$observer")
        observer?.let {
            observers.remove(it)
        }
    }

    override fun removeAllObservers() {
        L.i(TAG, "removeAllObservers")
        observers.clear()
    }

    override fun getAllObservers(): List<ThingSmartDoorBellObserver> {
        // Returns a copy, so callers cannot change the registered list through it.
        return observers.toList()
    }

    override fun getCallModelByMessageId(messageId: String?): ThingDoorBellCallModel? {
        // Uses the id exactly as given, without the image_doorlock trimming that
        // hangupDoorBellCall applies.
        val callModel = callModels[messageId]
        return callModel?.callModel
    }
    /**
     * Held as one field so the same reference is passed to both registerCamera308Listener and
     * unRegisterCamera308Listener.
     */
    private val cameraMessageListener = IThingGetBeanCallback<String> { result ->
        result?.let {
            handle308Protocol(it)
        }
    }

    init {
        val cameraPushListener = IThingGetBeanCallback<CameraPushDataBean> { result ->
            result?.let {
                handle43Protocol(it)
            }
        }
        homeCamera.registerCameraPushListener(cameraPushListener)
    }
    private fun handle43Protocol(cameraPushBean: CameraPushDataBean) {
        L.i(
            TAG,
            "43 protocol, msgId:${cameraPushBean.edata}, devId:${cameraPushBean.devId}, ext:${cameraPushBean.ext}"
        )
        // Fallback call time in milliseconds, used when the push carries no usable timestamp.
        val timeStamp = TimeStampManager.instance().currentTimeStamp * 1000L
        // Prefers dataTimestamp when it is positive, otherwise the push timestamp; either way it
        // becomes a string so its digit count can be checked.
        val originTimestamp = (cameraPushBean.dataTimestamp?.takeIf { it.toInt() > 0 } ?: cameraPushBean.timestamp).toString()
        var timestamp: Long = timeStamp
        if (!TextUtils.isEmpty(originTimestamp)) {
            // A 10-digit value is read as seconds and scaled: 1234567890 becomes 1234567890000 ms;
            // any other length is taken as milliseconds already.
            timestamp = if (originTimestamp.length == 10) {
                originTimestamp.toLong() * 1000L
            } else {
                originTimestamp.toLong()
            }
        }
        // The interceptor sees the raw push before the sub-device id is resolved or the timeout is
        // checked.
        if (msgIntercept?.intercept(cameraPushBean) == true) {
            L.i(TAG, "43 protocol, msg id exist")
            return
        }

        var deviceId = cameraPushBean.devId

        // A non-empty cid marks a sub-device behind the pushing device; its own devId replaces the
        // pushing one when found, otherwise the pushing devId is kept.
        if (!TextUtils.isEmpty(cameraPushBean.cid)) {
            val subDeviceBean = ThingIPCSdk.getHomeProxy().dataInstance?.getSubDeviceBeanByNodeId(
                deviceId,
                cameraPushBean.cid
            )
            if (subDeviceBean != null) {
                deviceId = subDeviceBean.devId ?: deviceId
            }
            L.i(TAG, "sub device id:$deviceId")
        }
        // Ring timeout in seconds: the per-device value from the config data source if one is set,
        // else the global default.
        val ringTimeOut = DoorBellConfig.configDataSource
            ?.getDoorbellRingTimeOut(deviceId, DoorBellConfig.ringTimeOut)
            ?: DoorBellConfig.ringTimeOut
        // Remaining ring time in ms. With a 25 s timeout and a push sent 10 s ago, 25000 − 10000 =
        // 15000 and the call is created; if sent 30 s ago, the result is −5000 and the push is
        // dropped.
        val timePassed = (ringTimeOut * 1000) - (TimeStampManager.instance().currentTimeStamp * 1000L - timestamp)
        if (timePassed <= 0) {
            L.e(TAG, "43 protocol, calling time out: $timestamp")
            return
        }
        generateCallModel(
            deviceId,
            cameraPushBean.etype,
            cameraPushBean.edata,
            timestamp,
            cameraPushBean.cid,
            cameraPushBean.ext
        )

    }
    // Handles a 308 protocol message about a call (stop, cancel or accept)
    private fun handle308Protocol(cameraPushData: String) {
        L.i(TAG, "308 protocol, data:$cameraPushData")
        // Any missing data object, devId or event ends handling quietly without touching stored
        // calls.
        val jsonObj = JSON.parseObject(cameraPushData, JSONObject::class.java)
        jsonObj?.let {
            val data = it.getJSONObject("data")
            data?.let {
                val deviceId = data.getString("devId")
                deviceId?.let {
                    val eData = data.getString("eData")
                    val cid = data.getString("cid")
                    val event = data.getString("event")
                    event?.let {
                        val ext = data.getJSONObject("ext")
                        // With eData the call is looked up directly by message id; without it, the
                        // first stored call with a matching cid is taken, or, when cid is empty
                        // too, the first with a matching devId. Map order is not fixed, so with
                        // several calls on one device, which one matches is not fixed either.
                        val callModel = if (eData.isNullOrEmpty()) {
                            // If eData is not provided, match by cid or deviceId
                            var temp: DoorBellManager? = null
                            if (!cid.isNullOrEmpty()) {
                                callModels.run {
                                    for (mapItem in values) {
                                        if (mapItem.callModel.cid == cid) {
                                            temp = mapItem
                                            break
                                        }
                                    }
                                }
                            } else {
                                callModels.run {
                                    for (mapItem in values) {
                                        if (mapItem.callModel.devId == deviceId) {
                                            temp = mapItem
                                            break
                                        }
                                    }
                                }
                            }
                            temp
                        } else {
                            callModels[eData]
                        }

                        // Events for calls not stored here are ignored.
                        if (callModel == null) {
                            return
                        }
                        when (event) {
                            "stop" -> {
                                // A throwing observer stops the remaining observers from being
                                // notified, but the exception is caught, so the call is still
                                // removed below.
                                try
                                {
                                    observers.forEach { observer ->
                                        observer.doorBellCallDidHangUp(callModel.callModel)
                                    }
                                } catch (e: Exception) {
                                    L.e("ThingIPCDoorBellManager", "Exception --$e")
                                }
                            }

                            "cancel" -> {
                                // Set before notifying so observers holding the model see it as
                                // canceled.
                                callModel.callModel.isCanceled = true
                                try
                                {
                                    observers.forEach { observer ->
                                        observer.doorBellCallDidCanceled(callModel.callModel, false)
                                    }
                                } catch (e: Exception) {
                                    L.e("ThingIPCDoorBellManager", "Exception --$e")
                                }
                            }

                            "accept" -> {
                                // Only an accept arriving while this phone has not answered is
                                // reported as answered by another phone; after answerDoorBellCall
                                // has set isAnsweredBySelf, an accept is ignored.
                                if (!callModel.callModel.isAnsweredBySelf) {
                                    // answered by another phone
                                    callModel.callModel.isAnsweredByOther = true
                                    try
                                    {
                                        observers.forEach { observer ->
                                            observer.doorBellCallDidAnsweredByOther(callModel.callModel)
                                        }
                                    } catch (e: Exception) {
                                        L.e("ThingIPCDoorBellManager", "Exception --$e")
                                    }
                                }
                            }
                            else -> {
                                // Unknown events return before removal, leaving the call stored.
                                return
                            }
                        }
                        // Accepted calls stay stored so a later hangupDoorBellCall can still find
                        // them; stop and cancel end the call here.
                        if (event != "accept") {
                            removeCallModel(callModel)
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds {type, data: {devId, event, eData, cid when present}} and publishes it as a 308
     * message with the device's pv and localKey. A null model or a device bean that cannot be
     * found sends nothing, and a publish failure is only logged.
     */
    fun sendDoorBellEvent(callModel: DoorBellManager?, event: String) {
        L.i(TAG, "sendMQTT308Message:$event")
        callModel?.callModel?.let {
            val msg = JSONObject()
            msg["type"] = it.type;
            val data = JSONObject()
            var deviceId = it.devId

            // For a sub-device the message goes to its parent device id, with cid included so the
            // child can be identified.
            if (!TextUtils.isEmpty(it.cid)) {
                val index = ThingIPCSdk.getHomeProxy().dataInstance?.getDeviceBean(deviceId)
                deviceId = index?.parentDevId ?: deviceId
                data["cid"] = it.cid
            }
            data["devId"] = deviceId
            data["event"] = event
            data["eData"] = it.messageId
            msg["data"] = data
            // Looked up with the possibly replaced id, so the parent's pv and localKey are used
            // for sub-devices.
            val deviceBean = ThingIPCSdk.getHomeProxy().dataInstance.getDeviceBean(deviceId)
            deviceBean?.let {
                homeCamera.publish(
                    deviceId,
                    deviceBean.pv,
                    deviceBean.localKey,
                    msg,
                    308,
                    object : IResultCallback {
                        override fun onError(errCode: String?, errMsg: String?) {
                            L.e(TAG, "sendMQTT308Message $event fail, code:$errCode, error:$errMsg")
                        }

                        override fun onSuccess() {
                            L.i(TAG, "sendMQTT308Message event:$event success")
                        }

                    }
                )
            }
        }
    }

    // Doorlock message ids may carry an image part after "image_doorlock"; the id is the part before it
    private fun getRealMessageId(messageId: String?): String? {
        // For example, "abcimage_doorlockxyz" yields "abc"; "image_doorlockxyz" yields an empty
        // prefix, so the original id is returned unchanged.
        var doorlockMessageId: String? = null
        if (messageId != null && messageId.contains("image_doorlock")) {
            L.i(TAG, "hangupDoorBellCall:contain image param,need handle")
            doorlockMessageId = messageId.split("image_doorlock").getOrNull(0)
            L.i(TAG, "hangupDoorBellCall: after handle doorlockMessageId:$doorlockMessageId")
        }
        return if (doorlockMessageId.isNullOrEmpty()) messageId else doorlockMessageId
    }

    override fun hangupDoorBellCall(messageId: String?): Int {
        L.i(TAG, "hangupDoorBellCall:$messageId")
        val convertMessageId = getRealMessageId(messageId)
        // Checks run in this order: unknown id gives NO_SUCH_CALL, a doorbell-type call gives
        // CALL_NOT_SUPPORT, and a call not answered here gives CALL_STATUS_ERROR, so only a call
        // this phone answered can be hung up.
        val callModel = callModels[convertMessageId] ?: return NO_SUCH_CALL
        if (callModel.callModel.type == null || callModel.callModel.type == "doorbell") {
            return CALL_NOT_SUPPORT
        }
        if (!callModel.callModel.isAnsweredBySelf) {
            return CALL_STATUS_ERROR
        }
        sendDoorBellEvent(callModel,"stop")

        // Removed before observers run, so getCallModelByMessageId returns null from inside
        // doorBellCallDidHangUp.
        removeCallModel(callModel)
        observers.forEach { observer ->
            observer.doorBellCallDidHangUp(callModel.callModel)
        }
        return NORMAL_ERROR_CODE
    }

    override fun answerDoorBellCall(messageId: String?): Int {
        L.i(TAG, "answerDoorBellCall:$messageId")
        // Unlike hang-up, the message id is used as given. Checks run in this order: unknown,
        // unsupported type, answered elsewhere, canceled, timed out, already answered here.
        val callModel = callModels[messageId] ?: return NO_SUCH_CALL
        if (callModel.callModel.type == null || callModel.callModel.type == "doorbell") {
            return CALL_NOT_SUPPORT
        }
        // call has already been answered by another phone
        if (callModel.callModel.isAnsweredByOther) {
            return CALL_HAS_BEEN_ANSWERED_BY_SOMEONE_ELSE
        }

        // call has already been canceled
        if (callModel.callModel.isCanceled) {
            return CALL_HAS_BEEN_CANCELED
        }

        // Both sides are in milliseconds: a call stored at time T and answered at T + 26000 with a
        // 25 s timeout gives 26000 > 25000, so CALL_HAS_BEEN_TIMEOUT.
        val callingTime = (TimeStampManager.instance().currentTimeStamp * 1000L) - callModel.callModel.time
        val devId = callModel.callModel.devId
        val ringTimeOut = DoorBellConfig.configDataSource
            ?.getDoorbellRingTimeOut(devId, DoorBellConfig.ringTimeOut)
            ?: DoorBellConfig.ringTimeOut
        if (callingTime > ringTimeOut * 1000) {
            return CALL_HAS_BEEN_TIMEOUT
        }
        // call has already been answered by you
        if (callModel.callModel.isAnsweredBySelf) {
            return CALL_HAS_BEEN_ANSWERED
        }
        // Set before the accept is published and observers run, so a 308 accept handled afterwards
        // is not reported as answered by another phone, and a second answer returns
        // CALL_HAS_BEEN_ANSWERED.
        callModel.callModel.isAnsweredBySelf = true
        sendDoorBellEvent(callModel,"accept")
        callModel.apply {
            // Pending countdown messages are cleared before CallAnswerTask is posted on the UI
            // handler.
            countdownHandler.removeCallbacksAndMessages(null)
            uiHandler.post(CallAnswerTask(this))
        }
        observers.forEach { observer ->
            observer.doorBellCallDidAnswered(callModel.callModel)
        }
        return NORMAL_ERROR_CODE
    }

    override fun refuseDoorBellCall(messageId: String?) {
        // Unknown ids and doorbell-type calls are ignored silently; no 308 message is published,
        // and exceptions are only logged at debug level.
        L.i(TAG, "refuseDoorBellCall:$messageId")
        try {
            val callModel = messageId?.let { callModels[it] }
            if (callModel != null && callModel.callModel.type != null && callModel.callModel.type != "doorbell") {
                removeCallModel(callModel)
                observers.forEach { observer ->
                    observer.doorBellCallDidRefuse(callModel.callModel)
                }
            }
        } catch (e: Exception) {
            L.d(TAG, "refuseDoorBellCall Exception --$e")
        }
    }

    override fun setDoorbellRingTimeOut(timeOut: Int) {
        L.i(TAG, "setDoorbellRingTimeOut:$timeOut" + "s")
        // Value in seconds, since every use multiplies it by 1000; it is the default when the
        // config data source gives no per-device value.
        DoorBellConfig.ringTimeOut = timeOut
    }

    override fun generateCallModel(
        devId: String?,
        type: String?,
        messageId: String?,
        time: Long
    ) {
        // Delegates to the full overload with no cid or ext.
        this.generateCallModel(devId, type, messageId, time, null, null)
    }

    override fun generateCallModel(
        devId: String?,
        type: String?,
        messageId: String?,
        time: Long,
        cid: String?
    ) {
        // Delegates to the full overload with no ext.
        this.generateCallModel(devId, type, messageId, time, cid, null)
    }

    override fun generateCallModel(
        devId: String?,
        type: String?,
        messageId: String?,
        time: Long,
        cid: String?,
        ext: Map<String, Any>?
    ) {
        // Empty ids or type and a zero time drop the call with only a log line, so no observer
        // hears of it.
        if (devId.isNullOrEmpty() || type.isNullOrEmpty() || messageId.isNullOrEmpty() || time == 0L) {
            L.i(TAG, "params is illegal, devId:$devId, devType:$type, messageId:$messageId, timestamp:$time")
            return
        }

        // With ignoreWhenCalling on, any stored call from the same devId, answered or not, causes
        // the new call to be dropped.
        if (DoorBellConfig.ignoreWhenCalling) {
            var callModel: DoorBellManager? = null
            callModels.run {
                for (key in this.values) {
                    if (key.callModel.devId == devId) {
                        callModel = key
                        break
                    }
                }
            }
            if (callModel != null) {
                L.i(
                    TAG,
                    "Call ignored, mIgnoreWhenCalling:${DoorBellConfig.ignoreWhenCalling} : size:${callModels.size},id :$devId"
                )
                return
            }
        }

        val newCallModel = DoorBellManager().apply {
            callModel.type = type
            callModel.devId = devId
            callModel.messageId = messageId
            callModel.time = time
            callModel.cid = cid
            callModel.ext = ext
        }

        L.i(TAG, "generateCallModel:\n ${newCallModel.callModel}")
        // Doorbell-type calls are reported to observers but never stored, so they get no countdown
        // and cannot be answered, hung up or refused.
        if (newCallModel.callModel.type == null || newCallModel.callModel.type == "doorbell") {
            L.i(TAG, "call not support:$type")
            observers.forEach { observer ->
                observer.doorBellCallDidReceivedFromDevice(
                    newCallModel.callModel,
                    ThingIPCSdk.getHomeProxy().dataInstance?.getDeviceBean(devId)
                )
            }
            return
        }

        if (newCallModel.callModel.type != null && newCallModel.callModel.type != "doorbell") {
            // The 308 listener is registered only when no stored call has a type other than
            // doorbell, so it is added once for a group of overlapping calls and matches the
            // single unregister in removeCallModel.
            var isOtherManager: DoorBellManager? = null
            callModels.run {
                for (key in this.values) {
                    if (key.callModel.type != null && key.callModel.type != "doorbell") {
                        isOtherManager = key
                        break
                    }
                }
            }
            if (isOtherManager == null) homeCamera.registerCamera308Listener(cameraMessageListener)
        }

        // A second push with the same message id replaces the stored entry.
        callModels[messageId] = newCallModel
        L.i(TAG, "save generateCallModel - key messageid  :$messageId")
        // The countdown is started before observers are told of the call.
        newCallModel.startCountdown()
        observers.forEach { observer ->
            observer.doorBellCallDidReceivedFromDevice(
                newCallModel.callModel,
                ThingIPCSdk.getHomeProxy().dataInstance?.getDeviceBean(devId)
            )
        }
    }

    /**
     * Clears both handlers so no countdown or answer task runs after removal, then unregisters the
     * 308 listener once no stored call has a type other than doorbell. A null argument does
     * nothing.
     */
    fun removeCallModel(callModel: DoorBellManager?) {
        callModel?.let {
            it.countdownHandler.removeCallbacksAndMessages(null)
            it.uiHandler.removeCallbacksAndMessages(null)
            callModels.remove(it.callModel.messageId)
            L.i(TAG, "remove messageid  :${it.callModel.messageId} current size:${callModels.size}")
            var isOtherManager: DoorBellManager? = null
            callModels.run {
                for (key in this.values) {
                    if (key.callModel.type != null && key.callModel.type != "doorbell") {
                        isOtherManager = key
                        break
                    }
                }
            }
            if (isOtherManager == null) homeCamera.unRegisterCamera308Listener(cameraMessageListener)
        }
    }

    override fun set43MsgIntercept(callback: IThingIPCDoorBellMsgIntercept?) {
        // Passing null removes the interceptor, so every push reaches the timeout check.
        msgIntercept = callback
    }

    override fun setIgnoreWhenCalling(ignore: Boolean) {
        L.i(TAG, "setIgnoreWhenCalling:$ignore")
        // Global setting read by every later generateCallModel call.
        DoorBellConfig.ignoreWhenCalling = ignore
    }

    override fun setConfigDataSource(dataSource: IDoorBellConfigDataSource?) {
        // Consulted for the per-device ring timeout in handle43Protocol and answerDoorBellCall;
        // null falls back to DoorBellConfig.ringTimeOut.
        DoorBellConfig.configDataSource = dataSource
    }
}
