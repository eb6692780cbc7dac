/*
 * Resumes a text send after a reconnect: on a successful connection it sends the stored text
 * through the stream manager under the connect info's username. It then posts the result to the
 * main handler, so the caller hears back there.
 */
package com.calverex.sdk.aistream

import com.calverex.smart.android.aistream.ThingStreamManager
import com.calverex.smart.android.aistream.data.StreamText
import com.calverex.smart.android.common.utils.L

class ThingAiStreamSendTextData2(
    private val stream: ThingAiStream,
    private val text: StreamText,
    private val callback: StreamResultCallback?
) : ConnectCallback {
    override fun onSuccess(connectionId: String) {
        L.i("ai_stream_ThingAiStreamManager", "Reconnected successfully, sending text data")
        stream.streamManager.sendTextData(stream.mConnectInfo!!.username, text, object : ThingStreamManager.Completion {
            override fun onResult(errorCode: Int) {
                stream.mainHandler.post {
                    // Only code 0 counts as sent; any other code is passed on unchanged.
                    if (errorCode == 0) {
                        callback?.onSuccess()
                    } else {
                        callback?.onError(errorCode, "Send text data failed after reconnect")
                    }
                }
            }
        })
    }

    override fun onError(errorCode: Int, errorMessage: String) {
        L.e("ai_stream_ThingAiStreamManager", "Reconnection failed: $errorMessage")
        // This error is reported on the calling thread, not posted to the main handler, and no
        // text is sent.
        callback?.onError(errorCode, "Reconnection failed: $errorMessage")
    }
}
