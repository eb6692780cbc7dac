/*
 * Carries call signalling over MQTT. registerMQListener runs at init and on login. When the server
 * is connected, it attaches the parse listener and subscribes to the user topic, just once per
 * isRegister cycle. Otherwise it hands the server a RegisterMqCallback. Incoming rtc payloads
 * become EventMessages and go to every listener, with CALL events first checked through setup.
 * Outgoing events go through sendEvent to business on callModuleScope. Answers also need
 * mqttConnected and userTopicSubscribed, and the blocked call is parked in needResendAnswer.
 */
package com.calverex.smart.call.module.message

import com.alibaba.fastjson.JSONObject
import com.calverex.sdk.core.PluginManager
import com.calverex.smart.android.network.ThingSmartNetWork
import com.calverex.smart.call.module.api.bean.EventMessage
import com.calverex.smart.call.module.api.bean.ThingCall
import com.calverex.smart.call.module.api.bean.ThingCallError
import com.calverex.smart.call.module.api.bean.ThingCallEvent
import com.calverex.smart.call.module.api.bean.toCall
import com.calverex.smart.call.module.api.bean.toMessage
import com.calverex.smart.call.module.api.message.ICallMessageHandler
import com.calverex.smart.call.module.api.message.ICallMessageHandlerListener
import com.calverex.smart.call.module.api.util.L
import com.calverex.smart.call.module.api.util.ThingCallModuleUtil
import com.calverex.smart.call.module.api.util.callModuleScope
import com.calverex.smart.interior.api.IThingMqttPlugin
import com.calverex.smart.interior.mqtt.IMqttServer
import com.calverex.smart.interior.mqtt.MqttMessageRespParseListener
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * MQTT 消息处理
 */
object CenterControlMessageHandler : ICallMessageHandler {

    private const val TAG = "CenterControlMessageHandler"

    /**
     * Gates registerMqtt so the parser is attached and the topic subscribed once.
     * unRegisterMQListener resets it to allow a fresh registration.
     */
    @Volatile
    private var isRegister: Boolean = false

    /**
     * Resolved on first use. If no plugin is returned, every mqttServerInstance call below is
     * skipped through the safe calls.
     */
    private val mqttPlugin: IThingMqttPlugin? by lazy {
        PluginManager.service<IThingMqttPlugin>(IThingMqttPlugin::class.java)
    }

    /**
     * Only onMqttDpReceivedSuccess acts. The other overrides return empty or false and ignore
     * errors.
     */
    private val mqttParseListener = object : MqttMessageRespParseListener {
        override fun getLocalKey(topicId: String?): String {
            return ""
        }

        override fun getTopicSuffix(): Array<String> {
            return emptyArray()
        }

        override fun isDataUpdated(devId: String?, type: Int, index: Int): Boolean {
            return false
        }

        override fun onMqttDpReceivedError(
            topicId: String?,
            errorCode: String?,
            errorMsg: String?
        ) {
            // do nothing
        }

        override fun onMqttDpReceivedSuccess(
            topicId: String?,
            protocol: Int,
            receiveData: JSONObject?,
        ) {
            L.d(TAG, "onMqttDpReceivedSuccess protocol:$protocol receiveData:${receiveData?.toJSONString()}")

            try {
                // The expected shape is nested: protocol 308 with
                // {"data":{"type":"rtc","data":{...event...}}}. The inner object is the event. Any
                // other protocol or type is dropped silently.
                val data = receiveData?.getJSONObject("data")
                val type = data?.getString("type")
                if (protocol == 308 && type == "rtc") {
                    // data cannot be null here, because type was read from it as "rtc". A missing
                    // inner "data" or a failed conversion throws and is logged by the catch below.
                    val message = data!!.getJSONObject("data").toMessage()
                    L.i(TAG, "receive rtc message:$message")
                    onMessageArrivedSuccess(message)
                }
            } catch (e: Exception) {
                L.e(TAG, "parse mqtt message error:${e.message}")
            }
        }

    }


    /**
     * Holds a call whose answer was refused by sendAnswerEvent because MQTT was not ready.
     * ClearNeedResendAnswerOnSuccess and ClearNeedResendAnswerOnFailure reset it to null.
     */
    @Volatile
    internal var needResendAnswer: ThingCall? = null

    /**
     * Built on each access from the current uid and partner identity, so it follows the logged-in
     * user.
     */
    private val userTopic: String
        get() = if (ThingSmartNetWork.mSdk) {
            "${ThingCallModuleUtil.partnerIdentity}/mb/${ThingCallModuleUtil.uid}"
        } else {
            "smart/mb/${ThingCallModuleUtil.uid}"
        }

    /**
     * isRegister becomes true even when mqttService is null. In that case no parser is attached,
     * though the topic subscription is still attempted through mqttPlugin.
     */
    internal fun registerMqtt(mqttService: IMqttServer?) {
        if (!isRegister) {
            mqttService?.registerMqttMessageParserListener(mqttParseListener)
            subscribeUserTopic()
            isRegister = true
        }
    }

    /**
     * Wrapped as a synchronized list so add and remove can come from other threads.
     */
    override var listeners: MutableList<ICallMessageHandlerListener> =
        Collections.synchronizedList(mutableListOf())

    internal val business = CenterControlCallBusiness()

    /**
     * A snapshot of isRealConnect taken by registerMQListener. sendAnswerEvent reads it and does
     * not query the server again.
     */
    internal val mqttConnected = AtomicBoolean(false)

    /**
     * The second readiness flag for sendAnswerEvent. An answer is sent only when both this and
     * mqttConnected are true.
     */
    internal val userTopicSubscribed = AtomicBoolean(false)

    /**
     * Runs on first access to the object, so registration is attempted before any other member is
     * used.
     */
    init {
        registerMQListener()
    }

    private fun sendEvent(
        call: ThingCall,
        event: ThingCallEvent,
        success: () -> Unit,
        failure: (ThingCallError) -> Unit,
    ) {
        L.i(TAG, "send event[${event.name}] sessionId[${call.sessionId}]")
        // Any failed Result maps to ThingCallError.GENERAL. Both callbacks run inside this
        // coroutine, on callModuleScope's dispatcher rather than Main.
        callModuleScope.launch {
            val result = business.sendEvent(call.toMessage(event))
            if (result.isSuccess) {
                L.i(TAG, "send event[${event.name}] sessionId[${call.sessionId}] success")
                success()
            } else {
                L.i(
                    TAG,
                    "send event[${event.name}] sessionId[${call.sessionId}] failed: ${result.exceptionOrNull()?.message}"
                )
                failure(ThingCallError.GENERAL)
            }
        }
    }

    /**
     * 订阅属于自己的主题
     */
    private fun subscribeUserTopic() {
        // Returns without subscribing when the plugin or its server instance is missing.
        val mqttServerInstance = mqttPlugin?.mqttServerInstance ?: return

        mqttServerInstance.subscribe(userTopic, SubscribeUserTopicCallback())
    }

    private fun unSubscribeUserTopic() {
        mqttPlugin?.mqttServerInstance?.unSubscribe(userTopic, null)
    }


    override fun add(listener: ICallMessageHandlerListener) {
        listeners.add(listener)
    }

    /**
     * 用户登录，重新监听 MQTT 消息
     */
    fun onLogin() {
        L.i(TAG, "onLogin")
        registerMQListener()
    }

    /**
     * MQTT 获取消息的回调
     */
    fun onMessageArrivedSuccess(message: EventMessage) {
        // setup is asynchronous. Listeners therefore receive a CALL message before its status
        // check finishes, and whatever the check's outcome.
        if (message.event == ThingCallEvent.CALL) {
            setup(message.toCall(), null, null)
        }
        listeners.forEach {
            it.receiveMessage(message)
        }
    }

    override fun registerMQListener() {
        val mqttServerInstance = mqttPlugin?.mqttServerInstance
        // A null server counts as not connected.
        mqttConnected.set(mqttServerInstance?.isRealConnect ?: false)

        if (mqttConnected.get()) {
            L.i(TAG, "register mqtt listener")
            registerMqtt(mqttServerInstance)
        } else {
            L.w(TAG, "mqtt has not connected")
            // On this path nothing is subscribed and isRegister stays false.
            mqttServerInstance?.registerMqttCallback(
                RegisterMqCallback(mqttServerInstance)
            )
        }

    }

    override fun remove(listener: ICallMessageHandlerListener) {
        listeners.remove(listener)
    }

    override fun sendAnswerEvent(
        call: ThingCall,
        success: () -> Unit,
        failure: (ThingCallError) -> Unit,
    ) {

        // Example: if connected is true and subscribed is false, the call is parked, the topic is
        // subscribed again, and the method returns. If connected is false, the call is only
        // parked. In neither case are success or failure invoked.
        if (!mqttConnected.get() || !userTopicSubscribed.get()) {
            L.w(TAG, "send answer failed mqtt connected:${mqttConnected.get()} userTopic subscribed:${userTopicSubscribed.get()}")
            needResendAnswer = call

            if (mqttConnected.get()) subscribeUserTopic()
            return
        }

        sendEvent(call, ThingCallEvent.ANSWER, success, failure)
    }

    /**
     * This and the following send methods differ only in the ThingCallEvent passed to sendEvent.
     * None of them has the readiness check that answers get.
     */
    override fun sendBusyEvent(
        call: ThingCall,
        success: () -> Unit,
        failure: (ThingCallError) -> Unit,
    ) {
        sendEvent(call, ThingCallEvent.BUSY, success, failure)
    }

    override fun sendCallEvent(
        call: ThingCall,
        success: () -> Unit,
        failure: (ThingCallError) -> Unit,
    ) {
        sendEvent(call, ThingCallEvent.CALL, success, failure)
    }

    override fun sendCancelEvent(
        call: ThingCall,
        success: () -> Unit,
        failure: (ThingCallError) -> Unit,
    ) {
        sendEvent(call, ThingCallEvent.CANCEL, success, failure)
    }

    override fun sendHangUpEvent(
        call: ThingCall,
        success: () -> Unit,
        failure: (ThingCallError) -> Unit,
    ) {
        sendEvent(call, ThingCallEvent.HANG_UP, success, failure)
    }

    override fun sendHeartBeatEvent(
        call: ThingCall,
        success: () -> Unit,
        failure: (ThingCallError) -> Unit,
    ) {
        sendEvent(call, ThingCallEvent.HEARTBEAT, success, failure)
    }

    override fun sendNotAnsweredEvent(
        call: ThingCall,
        success: () -> Unit,
        failure: (ThingCallError) -> Unit,
    ) {
        sendEvent(call, ThingCallEvent.NOT_ANSWERED, success, failure)
    }

    override fun sendRejectEvent(
        call: ThingCall,
        success: () -> Unit,
        failure: (ThingCallError) -> Unit,
    ) {
        sendEvent(call, ThingCallEvent.REJECT, success, failure)
    }

    override fun sendRingEvent(
        call: ThingCall,
        success: () -> Unit,
        failure: (ThingCallError) -> Unit,
    ) {
        sendEvent(call, ThingCallEvent.RING, success, failure)
    }

    override fun sendStopEvent(
        call: ThingCall,
        success: () -> Unit,
        failure: (ThingCallError) -> Unit,
    ) {
        sendEvent(call, ThingCallEvent.STOP, success, failure)
    }

    override fun setup(
        call: ThingCall,
        success: (() -> Unit)?,
        failure: ((ThingCallError) -> Unit)?,
    ) {
        callModuleScope.launch {
            // Only a successful result carrying true continues, meaning the session is calling. An
            // error result or false yields GENERAL failure on the background dispatcher, while the
            // success path is posted to Main.
            val result = business.checkStatus(call.sessionId, call.targetId)
            // 会话状态为呼叫中时才继续处理
            if (result.isSuccess && result.getOrDefault(false)) {
                launch(Dispatchers.Main) {
                    notifySetupSuccess(call, success, failure)
                }
            } else {
                L.e(TAG, "session status is not calling")
                failure?.invoke(ThingCallError.GENERAL)
            }
        }
    }

    override fun unRegisterMQListener() {
        // Unsubscribes first, then detaches the parser and clears isRegister, so the next
        // registerMQListener performs a full registration.
        unSubscribeUserTopic()

        mqttPlugin?.mqttServerInstance?.unRegisterMqttMessageParserListener(mqttParseListener)
        isRegister = false
    }
}
