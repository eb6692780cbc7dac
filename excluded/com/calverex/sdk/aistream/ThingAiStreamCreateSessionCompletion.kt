/*
 * Turns the stream manager's session-creation result into a caller callback followed by a
 * session-state notification, with both posted to ThingAiStream's main handler. On success the
 * caller gets the session id and the data-id maps given to the constructor, then the stream
 * listener sees state 0 with code 0. On error the caller gets the code with a fixed message, then
 * the listener sees state 1 with that code.
 */
package com.calverex.sdk.aistream

import com.calverex.smart.android.aistream.ThingStreamManager
import com.calverex.smart.android.common.utils.L

class ThingAiStreamCreateSessionCompletion(
    private val thingAiStream: ThingAiStream,
    private val callback: SessionCallback?,
    private val sendDataIdsMap: MutableMap<String, Int>,
    private val recvDataIdsMap: MutableMap<String, Int>,
    private val sessionId: String
) : ThingStreamManager.SessionCompletion {

    override fun onError(errorCode: Int) {
        thingAiStream.mainHandler.post { dispatchSessionError(callback, errorCode, thingAiStream, sessionId) }
    }

    override fun onResult(
        sessionId: String,
        bizCode: Int,
        bizTag: Long,
        sendDataIds: IntArray,
        recvDataIds: IntArray
    ) {
        L.i("ai_stream_ThingAiStreamManager", "Create session success: $sessionId")
        // Here sessionId is the value the manager reports, which shadows the constructor property;
        // the error path uses the constructor's sessionId instead.
        thingAiStream.mainHandler.post {
            dispatchSessionSuccess(callback, sessionId, sendDataIdsMap, recvDataIdsMap, thingAiStream)
        }
    }
    companion object {

        private fun dispatchSessionError(
            callback: SessionCallback?,
            errorCode: Int,
            thingAiStream: ThingAiStream,
            sessionId: String
        ) {
            callback?.onError(errorCode, "Create session failed")
            thingAiStream.streamListener?.onSessionStateChanged(
                sessionId, 1, errorCode
            )
        }

        private fun dispatchSessionSuccess(
            callback: SessionCallback?,
            sessionId: String,
            sendDataIdsMap: MutableMap<String, Int>,
            recvDataIdsMap: MutableMap<String, Int>,
            thingAiStream: ThingAiStream
        ) {
            callback?.onSuccess(sessionId, sendDataIdsMap, recvDataIdsMap)
            thingAiStream.streamListener?.onSessionStateChanged(sessionId, 0, 0)
        }
    }
}
