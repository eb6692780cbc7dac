/*
 * Wraps two cloud API calls for center-control calls: one asks whether a session is still in the
 * calling state, and the other posts a call event to another node. Both build request parameters
 * through ApiParamsFactory with version "1.0", send them with the inherited syncRequest, and turn
 * the business response into a Kotlin Result. On failure, the exception text carries the error
 * code and message. No state is kept between calls.
 */
package com.calverex.smart.call.module.message

import com.calverex.sdk.bluetooth.ApiParamsFactory
import com.calverex.smart.android.network.Business
import com.calverex.smart.call.module.api.bean.EventMessage
import com.calverex.smart.call.module.api.bean.ThingCallEvent
import com.calverex.smart.call.module.bean.SessionStatus

/**
 *
 * 中控通话的云端api
 *
 */
class CenterControlCallBusiness : Business() {
    companion object {
        // 状态查询接口
        const val STATUS_API = "m.screen.rtc.status"

        // 云端发送事件
        const val TRIGGER_API = "m.screen.rtc.trigger"
    }

    /**
     * 检查会话状态
     * @param sessionId 会话ID
     * @param originId 发起者ID
     */
    suspend fun checkStatus(
        sessionId: String,
        originId: String,
    ): Result<Boolean> {
        // The sessionId goes in as the keyed data of the request, and originId is added as a
        // separate post field.
        val params = ApiParamsFactory.createParamsWithData(STATUS_API, "1.0", "sessionId", sessionId, true).apply {
            putPostData("originId", originId)
        }
        val result = syncRequest(params, SessionStatus::class.java)
        // Failure comes only from an unsuccessful business response. On success the Boolean is
        // true only when the returned status equals "CALLING", so any other status, including a
        // null one, yields success(false).
        return if(result.bizResponse.success){
            val resultStringCallStatus = "CALLING"
           val resultBoolCallStatus = (result.bizResult as SessionStatus).status==resultStringCallStatus
            Result.success(resultBoolCallStatus)
        } else {
            Result.failure(Exception("code<${result.bizResponse.errorCode}>, msg:<${result.bizResponse.errorMsg}>"))
        }
    }

    /**
     *
     *发送事件给其他节点
     *
     * @param event 需要发送的事件对象
     */
    suspend fun sendEvent(event: EventMessage): Result<Unit> {
        val params = ApiParamsFactory.createParams(TRIGGER_API, "1.0", true).apply {
            putPostData("event", event.event.value)
            // callType and extra are only sent for CALL events; every other event type omits them.
            if (event.event == ThingCallEvent.CALL) {
                putPostData("callType", event.callType.value)
                putPostData("extra", event.extra)
            }
            putPostData("curId", event.curId)
            putPostData("targetId", event.targetId)
            putPostData("sessionId", event.sessionId)
            putPostData("timeout", event.timeout)
            putPostData("appDeviceId", event.appDeviceId)
        }
        
        // The body is parsed as Any because only the success flag and error fields are read.
        val result = syncRequest(params, Any::class.java)
        val response = result.bizResponse
        
        return if (response.success) {
            Result.success(Unit)
        } else {
            Result.failure(Exception("code<${response.errorCode}>, msg:<${response.errorMsg}>"))
        }
    }
}
