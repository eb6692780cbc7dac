/*
 * Receives every stream callback from the underlying manager and relays it to ThingAiStream's
 * streamListener through the main handler. Each handler first requires a listener and connection
 * info to be present. Data callbacks also require a valid session per hasValidSession, and events
 * require their session to be a key of sessionSolutionMap. Received data is tagged with a
 * dataChannel looked up by its data id before it is posted. ChatMetricsHelper is fed audio sizes,
 * text and event timing, and its metrics are cleared on disconnect and per closed session.
 */
package com.calverex.sdk.aistream

import android.text.TextUtils

import com.calverex.sdk.aistream.audio.StreamPlayManager
import com.calverex.sdk.aistream.helper.ChatMetricsHelper
import com.calverex.sdk.aistream.helper.DataChannelHelper
import com.calverex.smart.android.aistream.ThingStreamListener
import com.calverex.smart.android.aistream.data.StreamAudio
import com.calverex.smart.android.aistream.data.StreamEvent
import com.calverex.smart.android.aistream.data.StreamFile
import com.calverex.smart.android.aistream.data.StreamImage
import com.calverex.smart.android.aistream.data.StreamText
import com.calverex.smart.android.aistream.data.StreamVideo
import com.calverex.smart.android.common.utils.L

/**
 * Holds no state of its own; the listener, connection info, session maps and handler it reads or
 * changes all belong to ThingAiStream.
 */
class ThingAiStreamInnerListener(private val thingAiStream: ThingAiStream) : ThingStreamListener {

    override fun onAudioReceived(audioData: StreamAudio) {
        L.d("ai_stream_ThingAiStreamManager", "onAudioReceived: " + audioData.dataId)
        // These checks run on the receiving thread, but the dispatcher reads streamListener again
        // with ?. when the post runs, so the data is dropped quietly if the listener is gone by
        // then.
        if (thingAiStream.streamListener != null && thingAiStream.mConnectInfo != null && thingAiStream.hasValidSession(
                audioData.sessionIdList
            )
        ) {
            // The channel is set on the data object itself before playback handling and the post,
            // so the object handed to both already carries it.
            audioData.dataChannel = DataChannelHelper.getDataChannel(audioData.dataId)
            // Playback handling runs synchronously on the receiving thread, before the listener
            // dispatch and independent of it.
            StreamPlayManager.handleReceivedAudio(audioData)
            thingAiStream.mainHandler.post { dispatchAudioReceived(thingAiStream, audioData) }

            // Metrics get the payload length, or 0 for a null payload; for example, a 320-byte
            // payload records 320.
            ChatMetricsHelper.audioReceive(
                audioData.sessionIdList, if (audioData.payload != null) audioData.payload.size else 0
            )
        }
    }

    override fun onConnected(connectionId: String) {
        L.i("ai_stream_ThingAiStreamManager", "onConnected connectionId: $connectionId")

        // Connection changes skip any session check because they concern the whole connection
        // rather than one session.
        if (thingAiStream.streamListener != null && thingAiStream.mConnectInfo != null) {
            thingAiStream.mainHandler.post { dispatchConnected(thingAiStream, connectionId) }
        }
    }

    override fun onDisconnected(errorCode: Int) {
        L.i("ai_stream_ThingAiStreamManager", "onDisconnected errorCode: $errorCode")

        if (thingAiStream.streamListener != null && thingAiStream.mConnectInfo != null) {
            thingAiStream.mainHandler.post { dispatchDisconnected(thingAiStream, errorCode) }
        }

        // Metrics are cleared on every disconnect, even when no listener or connection info exists
        // and nothing is dispatched.
        ChatMetricsHelper.clearAllMetrics()
    }

    override fun onEventReceived(event: StreamEvent) {
        val eventId = event.eventId
        L.d("ai_stream_ThingAiStreamManager", "onEventReceived: " + eventId + "#" + event.sessionID)
        // Events carry a single sessionID, which must be a key of sessionSolutionMap, rather than
        // a list checked with hasValidSession.
        if (thingAiStream.streamListener != null && thingAiStream.mConnectInfo != null && thingAiStream.sessionSolutionMap.containsKey(
                event.sessionID
            )
        ) {
            thingAiStream.mainHandler.post { dispatchEventReceived(thingAiStream, event) }

            // Track server event timing by event type
            when (event.eventType) {
                0 -> ChatMetricsHelper.serverEventStart(eventId)
                2 -> ChatMetricsHelper.serverEventEnd(eventId)
                // Types 4 and 6 drop the event's metrics, and any unlisted type leaves its metrics
                // untouched.
                4, 6 -> ChatMetricsHelper.removeMetrics(
                    eventId
                )
            }
        }
    }


    override fun onFileReceived(fileData: StreamFile) {
        L.d("ai_stream_ThingAiStreamManager", "onFileReceived: " + fileData.dataId)
        if (thingAiStream.streamListener != null && thingAiStream.mConnectInfo != null && thingAiStream.hasValidSession(
                fileData.sessionIdList
            )
        ) {
            fileData.dataChannel = DataChannelHelper.getDataChannel(fileData.dataId)
            // Files, images and videos get only the channel tag and the dispatch; no metrics are
            // recorded for them.
            thingAiStream.mainHandler.post { dispatchFileReceived(thingAiStream, fileData) }
        }
    }

    override fun onImageReceived(imageData: StreamImage) {
        L.d("ai_stream_ThingAiStreamManager", "onImageReceived: " + imageData.dataId)
        if (thingAiStream.streamListener != null && thingAiStream.mConnectInfo != null && thingAiStream.hasValidSession(
                imageData.sessionIdList
            )
        ) {
            imageData.dataChannel = DataChannelHelper.getDataChannel(imageData.dataId)

            thingAiStream.mainHandler.post { dispatchImageReceived(thingAiStream, imageData) }
        }
    }

    override fun onSessionClosed(sessionId: String, code: Int) {
        L.i(
            "ai_stream_ThingAiStreamManager",
            "onSessionClosed sessionId: $sessionId, code: $code"
        )

        // The session's send-channel entry is removed before the listener check, so the map is
        // cleaned up even when nothing is dispatched.
        thingAiStream.sendDataChannelsSessionMap.remove(sessionId)

        if (thingAiStream.streamListener != null && thingAiStream.mConnectInfo != null) {
            thingAiStream.mainHandler.post { dispatchSessionClosed(code, thingAiStream, sessionId) }
        }

        // Session metrics are removed for every close, whether or not a dispatch happened.
        ChatMetricsHelper.removeMetricsBySessionId(sessionId)
    }

    override fun onTextReceived(textData: StreamText) {
        L.d("ai_stream_ThingAiStreamManager", "onTextReceived: " + textData.dataId)
        if (thingAiStream.streamListener != null && thingAiStream.mConnectInfo != null && thingAiStream.hasValidSession(
                textData.sessionIdList
            )
        ) {
            textData.dataChannel = DataChannelHelper.getDataChannel(textData.dataId)

            thingAiStream.mainHandler.post { dispatchTextReceived(thingAiStream, textData) }

            // Metrics record only non-empty text; TextUtils.isEmpty treats null as empty, so null
            // text records nothing.
            if (!TextUtils.isEmpty(textData.text)) {
                ChatMetricsHelper.textReceive(textData.sessionIdList, textData.text)
            }
        }
    }

    override fun onVideoReceived(videoData: StreamVideo) {
        L.d("ai_stream_ThingAiStreamManager", "onVideoReceived: " + videoData.dataId)
        if (thingAiStream.streamListener != null && thingAiStream.mConnectInfo != null && thingAiStream.hasValidSession(
                videoData.sessionIdList
            )
        ) {
            videoData.dataChannel = DataChannelHelper.getDataChannel(videoData.dataId)

            thingAiStream.mainHandler.post { dispatchVideoReceived(thingAiStream, videoData) }
        }
    }

    companion object {
        /**
         * The connection id is derived from the current connection info's username via
         * getConnectionId rather than passed in, and the state is read when the post runs, not
         * when the disconnect arrived.
         */
        private fun dispatchDisconnected(thingAiStream: ThingAiStream, errorCode: Int) {
            thingAiStream.streamListener?.onConnectStateChanged(
                thingAiStream.getConnectionId(thingAiStream.mConnectInfo!!.username),
                thingAiStream.state,
                errorCode
            )
        }

        private fun dispatchSessionClosed(errorCode: Int, thingAiStream: ThingAiStream, sessionId: String) {
            // Close code 1001 reports session state 3, any other code state 2
            if (errorCode == 1001) {
                thingAiStream.streamListener?.onSessionStateChanged(
                    sessionId, 3, errorCode
                )
            } else {
                thingAiStream.streamListener?.onSessionStateChanged(
                    sessionId, 2, errorCode
                )

            }
        }
        /**
         * The connected case reports the id supplied by the manager and always uses error code 0.
         */
        private fun dispatchConnected(thingAiStream: ThingAiStream, connectionId: String) {
            thingAiStream.streamListener?.onConnectStateChanged(
                connectionId, thingAiStream.state, 0
            )
        }

        /**
         * Each remaining dispatcher forwards unchanged and re-checks streamListener with ?.
         * because it may change between posting and running.
         */
        private fun dispatchEventReceived(thingAiStream: ThingAiStream, event: StreamEvent) {
            thingAiStream.streamListener?.onEventReceived(event)
        }

        private fun dispatchTextReceived(thingAiStream: ThingAiStream, textData: StreamText) {
            thingAiStream.streamListener?.onTextReceived(textData)
        }

        private fun dispatchImageReceived(thingAiStream: ThingAiStream, imageData: StreamImage) {
            thingAiStream.streamListener?.onImageReceived(imageData)
        }

        private fun dispatchFileReceived(thingAiStream: ThingAiStream, fileData: StreamFile) {
            thingAiStream.streamListener?.onFileReceived(fileData)
        }

        private fun dispatchAudioReceived(thingAiStream: ThingAiStream, audioData: StreamAudio) {
            thingAiStream.streamListener?.onAudioReceived(audioData)
        }

        private fun dispatchVideoReceived(thingAiStream: ThingAiStream, videoData: StreamVideo) {
            thingAiStream.streamListener?.onVideoReceived(videoData)
        }
    }
}
