/*
 * Base class for one call session. At construction it registers with the message handler and keeps
 * only event messages whose sessionId matches its call. Each kept event either goes to a subclass
 * hook or writes a target state onto the shared ThingCall, and the updated call is then pushed to
 * the primary callInterface and to every entry in callInterfaceList. UI callbacks return through
 * one shared interfaceListener, which sends stop, ring or answer events and tracks isCalling. A
 * single timer slot holds an answer-response or heartbeat timer, and its expiry calls timeout on
 * all interfaces. When a view reports onViewDestroy, destroy undoes all of this and reports
 * disposal to the owner listener.
 */
package com.calverex.smart.call.module.unit

import com.calverex.smart.call.module.api.bean.EventMessage
import com.calverex.smart.call.module.api.bean.ThingCall
import com.calverex.smart.call.module.api.bean.ThingCallEvent
import com.calverex.smart.call.module.api.bean.ThingTargetState
import com.calverex.smart.call.module.api.message.ICallMessageHandler
import com.calverex.smart.call.module.api.message.ICallMessageHandlerListener
import com.calverex.smart.call.module.api.ui.ICallInterface
import com.calverex.smart.call.module.api.ui.ICallInterfaceListener
import com.calverex.smart.call.module.api.unit.ICallUnitListener
import com.calverex.smart.call.module.api.unit.IThingCallUnit
import com.calverex.smart.call.module.api.util.AnswerResponseTimer
import com.calverex.smart.call.module.api.util.HeartBeatTimer
import com.calverex.smart.call.module.api.util.L
import com.calverex.smart.call.module.api.util.Timer

/**
 * 抽象通话单元
 * 
 * 继承IThingCallUnit接口，实现通话单元的抽象类，处理通话的生命周期
 * @property call 会话
 * @property messageHandler 消息处理器
 * @property listener 通话单元监听
 */
abstract class AbsThingCallUnit(
    val call: ThingCall,
    val messageHandler: ICallMessageHandler,
    val listener: ICallUnitListener,
) : IThingCallUnit {


    /**
     * 标签
     */
    abstract val TAG: String

    /**
     * 唯一ID
     */
    override val sessionId: String get() = call.sessionId

    /**
     * 是否在呼叫中
     */
    var isCalling: Boolean = false

    /**
     * 定时器
     */
    var timer: Timer? = null


    /**
     * Secondary interfaces. Entries may be null, since addCallInterface stores whatever it is
     * given, and adding the same interface twice keeps a single entry.
     */
    val callInterfaceList = mutableSetOf<ICallInterface?>()

    /**
     * 通话界面
     */
    override var callInterface: ICallInterface? = null
        set(value) {
            // A newly assigned interface reports to this unit; this setter does not clear the
            // listener on the interface it replaces.
            value?.listener = interfaceListener
            field = value
        }

    /**
     * 超时回调
     */
    val timeout: ()->Unit = {
        callInterface?.timeout()
        callInterfaceList.forEach { it?.timeout() }
    }

    /**
     * 消息处理回调
     */
    private val handlerListener: ICallMessageHandlerListener =
        object : ICallMessageHandlerListener {
            override fun receiveMessage(message: EventMessage) {
                // Messages with a different sessionId are dropped, so only this call's events
                // change its state.
                if (message.sessionId == call.sessionId) {
                    L.i(TAG, "${call.sessionId} receiveMessage ${message.event}")
                    handleMessage(message)
                }
            }
        }

    /*
    * 注册消息监听
    * */
    init {
        // Registering in init means events arrive from construction until destroy removes the
        // listener; handlerListener is declared above this block, so it is already initialized
        // here.
        messageHandler.add(
            handlerListener
        )
    }

    /**
     * 通话界面监听
     */
    private val interfaceListener: ICallInterfaceListener = object : ICallInterfaceListener {
        override fun onStartConnect() {

        }

        override fun onConnect(result: Boolean) {
            // Only a failed connection sends a stop event, and the empty callbacks ignore the send
            // result.
            if(!result){
                // 连接失败时发送停止事件
                messageHandler.sendStopEvent(call,
                    {},
                    {})
            }
        }

        override fun onDisconnect() {

        }

        override fun onException() {
            messageHandler.sendStopEvent(call,
                {},
                {})
        }

        override fun hangupClick() {
            this@AbsThingCallUnit.hangupClick()
        }

        override fun acceptClick() {
            // isCalling is set before answering, so heartbeats received afterwards get replies.
            isCalling = true
            acceptCall()
        }

        override fun onRing() {
            messageHandler.sendRingEvent(call,
                {},
                {})
        }

        override fun onViewDestroy() {
            // Clearing isCalling stops heartbeat replies before destroy releases the timer,
            // handler registration and interfaces.
            isCalling = false
            destroy()
        }
    }


    /**
     * 挂断点击
     * 子类根据不同的进行不同操作
     */
    abstract fun hangupClick()


    /**
     * 去处理 特定的 EventMessage 信息
     *
     * @param message 消息
     */
    abstract fun handleUniqueMessage(message: EventMessage)

    /**
     * 处理消息
     *
     * @param event 消息事件
     */
    private fun handleMessage(event: EventMessage) {
        // RING, ANSWER and ALREADY_ANSWERED go to the subclass, the others map to a target state,
        // and unlisted events are ignored. NOT_ANSWERED and STOP both end up as ERROR.
        when (event.event) {
            ThingCallEvent.RING,
            ThingCallEvent.ANSWER,
            ThingCallEvent.ALREADY_ANSWERED -> {
                handleUniqueMessage(event)
            }

            ThingCallEvent.HEARTBEAT -> {
                receiveHeartBeat(event)
            }

            ThingCallEvent.REJECT -> {
                targetReject(event)
            }

            ThingCallEvent.HANG_UP -> {
                targetHangup(event)
            }

            ThingCallEvent.BUSY -> {
                targetBusy(event)
            }

            ThingCallEvent.NOT_ANSWERED,
            ThingCallEvent.STOP -> {
                targetException(event)
            }

            ThingCallEvent.ALREADY_REJECTED -> {
                targetAlreadyRejected(event)
            }

            ThingCallEvent.CANCEL -> {
                targetCancel(event)
            }

            ThingCallEvent.TIMEOUT -> {
                onTimeout(event)
            }

            else -> {}
        }
    }


    /**
     * 在超时时。
     *
     * @param event
     */
    fun onTimeout(event: EventMessage) {
        // The state handlers below all follow this pattern of writing targetState and then calling
        // callUpdate; their event argument is not read.
        call.targetState = ThingTargetState.TIMEOUT
        callUpdate()
    }

    /**
     * 目标挂断。
     *
     * @param event
     */
    fun targetHangup(event: EventMessage) {
        call.targetState = ThingTargetState.HANG_UP
        callUpdate()
    }

    /**
     * 目标拒绝。
     *
     * @param event
     */
    fun targetReject(event: EventMessage) {
        call.targetState = ThingTargetState.REJECT
        callUpdate()
    }

    /**
     * 任务取消。
     *
     * @param event
     */
    fun targetCancel(event: EventMessage) {
        call.targetState = ThingTargetState.CANCEL
        callUpdate()
    }


    /**
     * 目标已经被拒绝。
     *
     * @param event
     */
    fun targetAlreadyRejected(event: EventMessage) {
        call.targetState = ThingTargetState.ALREADY_REJECTED
        callUpdate()
    }

    /**
     * 目标异常。
     *
     * @param event
     */
    fun targetException(event: EventMessage) {
        call.targetState = ThingTargetState.ERROR
        callUpdate()
    }

    /**
     * 目标忙。
     *
     * @param event
     */
    fun targetBusy(event: EventMessage) {
        call.targetState = ThingTargetState.BUSY
        callUpdate()
    }


    /**
     * 启动定时器，先取消旧的定时器
     *
     * @param newTimer
     */
    fun starTimer(newTimer: Timer) {
        // The old timer is cancelled before being replaced, so at most one timer runs per unit.
        this.timer?.cancel()
        this.timer = newTimer
        newTimer?.start()
    }


    /**
     * 当接收到心跳时
     */
    fun receiveHeartBeat(event: EventMessage) {
        // Only a pending HeartBeatTimer is cancelled here, so an AnswerResponseTimer keeps
        // running. While calling, a reply is sent, and a fresh HeartBeatTimer is started from the
        // first callback given to sendHeartBeatEvent.
        if (timer is HeartBeatTimer) {
            cancelTimer()
        }
        if (isCalling) {
            messageHandler.sendHeartBeatEvent(
                call,
                { starTimer(HeartBeatTimer(callback = timeout)) }, {}
            )
        }
    }

    /**
     * 回复应答
     */
    fun acceptCall() {
        // The timer starts before the answer is sent; if it expires, every interface gets timeout.
        starTimer(AnswerResponseTimer(callback = timeout))
        messageHandler.sendAnswerEvent(call,
            {},
            {})
    }


    /**
     * 通话更新
     */
    fun callUpdate() {
        callInterface?.callUpdate(call)
        callInterfaceList.forEach { it?.callUpdate(call) }
    }


    /**
     * 取消定时器
     */
    fun cancelTimer() {
        timer?.cancel()
        timer = null
    }



    /**
     * 添加一个界面监听器。
     */
    override fun addCallInterface(callInterface: ICallInterface?) {
        // 设置界面监听
        callInterface?.listener = interfaceListener
        callInterfaceList.add(callInterface)
    }

    /**
     * 移除一个界面监听。
     */
    override fun removeCallInterface(callInterface: ICallInterface?) {
        L.i(TAG, "removeCallInterface, callInterfaceList.size=${callInterfaceList.size}")
       // This is checked before removal. With exactly one entry left, the passed interface's
       // listener gets onViewDestroy, which for interfaceListener runs destroy; its listener is
       // nulled afterwards.
       if(callInterfaceList.size == 1 && callInterface != null){
           // 只剩最后一个界面时，通知界面销毁
           callInterface.listener?.onViewDestroy()
        }

        callInterface?.listener = null
        callInterfaceList.remove(callInterface)
    }

    /**
     * 启动通话界面。
     */
    fun launchActivity() {
        callInterface?.callStart(call)
        callInterfaceList.forEach { it?.callStart(call) }
    }

    /**
     * 销毁
     */
    fun destroy() {
        // The timer is cancelled first so no timeout reaches detached interfaces. The handler
        // listener is then removed so no more messages arrive, and the owner is told last, once
        // everything is released.
        cancelTimer()

        messageHandler.remove(handlerListener)

        callInterface?.listener = null
        callInterface = null

        callInterfaceList.forEach { it?.listener = null }
        callInterfaceList.clear()
        listener.callUnitHasBeenDisposed(this)
    }

}
