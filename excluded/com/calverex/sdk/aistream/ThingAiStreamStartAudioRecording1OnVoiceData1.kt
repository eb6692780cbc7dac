package com.calverex.sdk.aistream

import com.calverex.smart.android.common.utils.L

/**
 * Result callback for a sent audio packet. Reports the first successful packet to the caller;
 * on failure it reports the error and stops recording.
 */
class ThingAiStreamStartAudioRecording1OnVoiceData1(
    private val stream: ThingAiStream,
    private val isFirst: Boolean,
    private val callback: StreamResultCallback?,
    private val stopHandler: (String?, StreamResultCallback?) -> Unit,
    private val code: String?
) : StreamResultCallback {
    override fun onSuccess() {
        stream.mainHandler.post {
            if (isFirst) {
                L.i("ai_stream_ThingAiStreamManager", "Audio data first packet sent successfully")
                callback?.onSuccess()
            }
        }
    }

    /**
     * The error is posted to the main thread, but recording is stopped at once on the calling
     * thread, with no callback, so the caller hears of only this error.
     */
    override fun onError(errorCode: Int, errorMessage: String) {
        L.e("ai_stream_ThingAiStreamManager", "Audio data send error: $errorMessage")
        stream.mainHandler.post {
            callback?.onError(errorCode, errorMessage)
        }
        stopHandler(code, null)
    }
}
