/*
 * Finishes a video send that had to wait for a reconnect. On a successful connection it passes the
 * stored video frame to the stream manager under the connect info's username, then relays the send
 * result to the caller through the main handler.
 */
package com.calverex.sdk.aistream

import com.calverex.smart.android.aistream.ThingStreamManager
import com.calverex.smart.android.aistream.data.StreamVideo
import com.calverex.smart.android.common.utils.L

class ThingAiStreamSendVideoData2(
    private val stream: ThingAiStream,
    private val video: StreamVideo,
    private val callback: StreamResultCallback?
) : ConnectCallback {
    override fun onSuccess(connectionId: String) {
        L.i("ai_stream_ThingAiStreamManager", "Reconnected successfully, sending video data")
        stream.streamManager.sendVideoData(stream.mConnectInfo!!.username, video, object : ThingStreamManager.Completion {
            override fun onResult(errorCode: Int) {
                stream.mainHandler.post {
                    // Zero means the frame was sent; any other code reaches onError unchanged.
                    if (errorCode == 0) {
                        callback?.onSuccess()
                    } else {
                        callback?.onError(errorCode, "Send video data failed after reconnect")
                    }
                }
            }
        })
    }

    override fun onError(errorCode: Int, errorMessage: String) {
        L.e("ai_stream_ThingAiStreamManager", "Reconnection failed: $errorMessage")
        // Reported directly without posting to the main handler; the video is dropped, not sent.
        callback?.onError(errorCode, "Reconnection failed: $errorMessage")
    }
}
