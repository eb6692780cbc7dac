package com.calverex.sdk.aistream

import com.calverex.sdk.aistream.audio.AudioDetectManager
import com.calverex.sdk.aistream.helper.ChatMetricsHelper
import com.calverex.smart.android.aistream.data.StreamAudio
import com.calverex.smart.android.common.utils.L

class ThingAiStreamStartAudioRecording1(
    private val stream: ThingAiStream,
    private val stopHandler: (String?, StreamResultCallback?) -> Unit,
    private val code: String?,
    private val callback: StreamResultCallback?,
    private val sessionId: String?
) : AudioDetectManager.AudioDetectionListener {
    /**
     * Callback when voice is detected. Only logs the event.
     */
    override fun onVoiceDetected() {
        L.i("ai_stream_ThingAiStreamManager", "onVoiceDetected")
    }

    /**
     * Called when audio data is received.
     *
     * @param voice       The audio data in byte array format.
     * @param voiceLength The length of the audio data.
     * @param pcmType     The type of PCM data.
     */
    override fun onVoiceData(voice: ByteArray?, voiceLength: Int, pcmType: Int) {
        // Packets that arrive after recording has stopped are dropped here, so a late buffer never
        // reaches the stream.
        if (voice == null || voiceLength <= 0 || !stream.isRecording) {
            L.d("ai_stream_ThingAiStreamManager", "onVoiceData received null or empty voice data")
            return
        }

        L.v("ai_stream_ThingAiStreamManager", "onVoiceData received length: $voiceLength")
        val streamAudio = StreamAudio().apply {
            payload = voice
            // 1 marks the first packet, 2 a following one
            streamFlag = if (stream.isFirstAudioPacket) {
                1
            } else {
                2
            }
            // Fixed format: 16-bit samples at 16000 Hz, so one second of audio is 32000 bytes.
            bitDepth = 16
            channels = 0
            codecType = 101
            sampleRate = 16000
            // With no code given, audio goes to the "audio" data channel.
            dataChannel = code ?: "audio"
        }

        // The flag is read and cleared before sending, so only this packet is marked first even if
        // the send fails.
        val isFirstAudio = stream.isFirstAudioPacket
        stream.isFirstAudioPacket = false

        // Mark audio_start — first PCM packet being sent to the stream
        if (isFirstAudio) {
            ChatMetricsHelper.audioSendStart(sessionId, voiceLength)
        }

        stream.sendAudioData(sessionId, streamAudio, ThingAiStreamStartAudioRecording1OnVoiceData1(stream, isFirstAudio, callback, stopHandler, code))
        // Amplitudes are taken from the full buffer, not just voiceLength bytes.
        stream.handleAudioAmplitudes(voice)
    }

    /**
     * Called when the voice detection ends.
     * Stops recording through the stop handler, passing on the callback.
     */
    override fun onVoiceEnd() {
        L.i("ai_stream_ThingAiStreamManager", "onVoiceEnd")
        stopHandler(code, callback)
    }

    /**
     * Callback for voice detection errors.
     * This method is called when an error occurs during voice detection.
     *
     * @param error        The error code indicating the type of error.
     * @param errorMessage The error message providing details about the error.
     */
    override fun onVoiceDetectError(error: Int, errorMessage: String?) {
        stream.mainHandler.post {
            L.i("ai_stream_ThingAiStreamManager", "onVoiceDetectError $error $errorMessage")
            callback?.onError(error, "Voice detection error: $errorMessage")
        }
        // Stops without the callback, since the caller has already been sent the error above.
        stopHandler(code, null)
    }
}
