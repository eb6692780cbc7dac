package com.calverex.sdk.aistream

import com.calverex.smart.android.aistream.ThingStreamConnectInfo
import com.calverex.smart.android.aistream.ThingStreamManager
import com.calverex.smart.android.common.utils.L

/**
 * Completion for the connect call that closes the connect metrics and reports the connection id
 * for connectInfo's username.
 */
class ThingAiStreamSetupAndConnect1(
    private val stream: ThingAiStream,
    private val callback: ConnectCallback?,
    private val connectInfo: ThingStreamConnectInfo
) : ThingStreamManager.Completion {

    /**
     * Called when the connection setup completes.
     * Routes back to the main thread to update metrics and notify the caller.
     *
     * @param errorCode 0 means success, any other value indicates failure.
     */
    override fun onResult(errorCode: Int) {
        stream.mainHandler.post {
            if (errorCode == 0) {
                // Connection established successfully
                stream.connectMetricsHelper?.socketEnd()
                stream.connectMetricsHelper?.connectEnd()
                // Cleared so a later connect starts fresh metrics and these end marks are not sent
                // twice; on failure the helper is left in place.
                stream.connectMetricsHelper = null
                L.i("ai_stream_ThingAiStreamManager", "Connected successfully")
                // The id is looked up by username rather than taken from the completion, which
                // carries only an error code.
                callback?.onSuccess(stream.getConnectionId(connectInfo.username))
            } else {
                // Connection failed, notify caller with error code
                L.e("ai_stream_ThingAiStreamManager", "Connection failed with error code: $errorCode")
                callback?.onError(errorCode, "Connection failed")
            }
        }
    }
}
