/*
 * Resumes an audio send after a reconnect. Once the connection succeeds, it sends the held
 * StreamAudio through streamManager under the connection's username and reports the send result to
 * the StreamResultCallback via the main handler. A failed reconnect passes its code to the
 * callback directly, with the message prefixed by "Reconnection failed".
 */
package com.calverex.sdk.aistream

import com.calverex.smart.android.aistream.data.StreamAudio
import com.calverex.smart.android.common.utils.L

class ThingAiStreamSendAudioConnectCallback(
    private val thingAiStream: ThingAiStream,
    private val data: StreamAudio,
    private val callback: StreamResultCallback?
) : ConnectCallback {

    override fun onSuccess(connectionId: String) {
        L.i("ai_stream_ThingAiStreamManager", "Reconnected successfully, sending audio data")

        // The send's result lambda may run on another thread, so its code is hopped to the main
        // handler before the callback sees it.
        thingAiStream.streamManager.sendAudioData(thingAiStream.mConnectInfo!!.username, data,
            { code -> dispatchReconnectCallback(thingAiStream, callback, code) })

    }

    override fun onError(errorCode: Int, errorMessage: String) {
        L.e("ai_stream_ThingAiStreamManager", "Reconnection failed: $errorMessage")
        callback?.onError(
            errorCode, "Reconnection failed: $errorMessage"
        )
    }
    companion object {
        private fun dispatchReconnectCallback(thingAiStream: ThingAiStream, callback: StreamResultCallback?, code: Int) {
            thingAiStream.mainHandler.post { dispatchReconnectResult(code, callback) }

        }

        private fun dispatchReconnectResult(errorCode: Int, callback: StreamResultCallback?) {
            // Code 0 becomes onSuccess; any other code is passed through with a fixed message.
            if (errorCode == 0) {
                callback?.onSuccess()
            } else {
                callback?.onError(
                    errorCode, "Send audio data failed after reconnect"
                )
            }
        }
    }
}
