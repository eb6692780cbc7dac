/*
 * Turns the audio engine's init result into StreamResultCallback calls. Each outcome is posted to
 * the ThingAiStream main handler, so the caller hears it on that handler's thread. A failure is
 * reported with code 39001 and the engine's error text.
 */
package com.calverex.sdk.aistream

import com.calverex.sdk.aistream.audio.AudioDetectManager

class ThingAiStreamAudioRecorderInitCallback(
    private val thingAiStream: ThingAiStream,
    private val callback: StreamResultCallback?
) : AudioDetectManager.InitEngineCallback {

    override fun onInitFailed(error: String) {
        thingAiStream.mainHandler.post { dispatchInitFailure(callback, error) }
    }

    override fun onInitSuccess() {
        thingAiStream.mainHandler.post { dispatchInitSuccess(callback) }
    }
    companion object {
        private fun dispatchInitFailure(callback: StreamResultCallback?, error: String) {
            callback?.onError(39001, error)
        }

        private fun dispatchInitSuccess(callback: StreamResultCallback?) {
            callback?.onSuccess()
        }
    }
}
