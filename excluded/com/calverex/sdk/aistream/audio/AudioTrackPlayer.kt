/*
 * Plays streamed PCM audio through one shared AudioTrack in stream mode. Callers configure the
 * track with initPlayer, then push bytes with playAudioData, which queues 4-byte-aligned chunks in
 * a blocking queue and keeps leftover bytes in bufferCache for the next call. The first accepted
 * chunk starts a dedicated thread running playRunnable, which takes chunks and writes them to the
 * track. signalDataComplete sets a flag and queues an empty chunk, so the thread reports
 * completion once the queue drains. The registered callback gets at most one finish or error
 * report before it is cleared; stopPlay drops pending data and pauses the track, while
 * releasePlayer also frees the track and interrupts the thread.
 */
package com.calverex.sdk.aistream.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import com.renlaro.android.hholove.impl.P2PLogMapper
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.sdk.ThingBaseSdk
import java.util.concurrent.LinkedBlockingQueue

// 音频播放器实现
class AudioTrackPlayer private constructor() : IAudioPlayer {
    /**
     * Null until initPlayer builds a track and again after releasePlayer; initPlayer replaces it
     * when the format changes, and the play thread reads it on its own thread.
     */
    private var mAudioTrack: AudioTrack? = null
    private var mPlayThread: Thread? = null
    /**
     * Unbounded, so offer always succeeds; playAudioData never queues an empty array, so an empty
     * entry comes only from signalDataComplete and acts as a wake-up marker.
     */
    private val audioQueue = LinkedBlockingQueue<ByteArray>() // 音频数据队列
    @Volatile
    private var isPlayStarted = false // 播放线程是否已启动
    /**
     * Cleared after every finish or error report, so a caller must call setPlayCallback again
     * before each playback to get the next report.
     */
    private var playCallback: AudioPlayCallback? = null
    @Volatile
    private var isDataComplete = false
    /**
     * Overwritten by every initPlayer that rebuilds the track; the track's own buffer is at least
     * double this value.
     */
    var minBufferSize = 3200 // AudioTrack 的最小缓冲区大小，默认为一个常用值
    /**
     * Also used as the fallback when initPlayer gets a non-positive rate, so after a call at 44100
     * Hz, a later call with 0 keeps 44100 rather than 16000.
     */
    private var mSampleRate = 16000 // 默认采样率

    // 未对齐到4字节的剩余数据缓存
    private val bufferCache: MutableList<Byte> = mutableListOf()

    /**
     * The channel and encoding fields here keep the last configuration that initPlayer applied,
     * and initPlayer compares new requests against them to decide whether to rebuild.
     */
    companion object {
        private val TAG = "ai_stream_AudioTrackPlayerManager"


        // 默认参数，可以根据需要调整
        private var mChannelConfig = AudioFormat.CHANNEL_OUT_MONO
        private var mAudioFormat = AudioFormat.ENCODING_PCM_16BIT

        private const val mStreamType = AudioManager.STREAM_MUSIC // 或 STREAM_VOICE_CALL

        @Volatile
        private var instance: AudioTrackPlayer? = null

        // Double-checked locking on the volatile instance, so concurrent first callers create only
        // one player.
        @JvmStatic
        fun getInstance(): AudioTrackPlayer {
            if (instance == null) {
                synchronized(AudioTrackPlayer::class.java) {
                    if (instance == null) {
                        instance = AudioTrackPlayer()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Body of the play thread; one instance is reused for every thread that startPlayer creates.
     */
    private val playRunnable = Runnable {
        try {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO) // 提高实时性
            if (mAudioTrack == null || mAudioTrack!!.state != AudioTrack.STATE_INITIALIZED) {
                L.e(TAG, "AudioTrack is not initialized, cannot start playback.")
                return@Runnable
            }
            mAudioTrack!!.apply {
                play()
                // Ends when the flag is cleared between chunks, or when an interrupt reaches
                // take() while the queue is empty.
                while (isPlayStarted) {
                    val audioData: ByteArray
                    try {
                        // 使用 take() 阻塞等待直到有可用数据
                        audioData = audioQueue.take()
                    } catch (e: InterruptedException) {
                        break // 退出循环
                    }

                    // Empty marker: reports completion only if nothing newer is queued behind it,
                    // otherwise the check after a later write handles it.
                    if (audioData.isEmpty()) {
                        L.w(TAG, "Received empty audio buffer, skipping write.")
                        if (isDataComplete && audioQueue.isEmpty()) {
                            if (playState == AudioTrack.PLAYSTATE_PLAYING) onPlayFinish()
                            isDataComplete = false
                        }
                        continue
                    }

                    L.v(TAG, "Writing audio data of size: ${audioData.size} bytes")
                    // stopPlay pauses the track without ending this thread, so the next queued
                    // chunk resumes playback here.
                    if (playState != AudioTrack.PLAYSTATE_PLAYING) {
                        // 如果队列中有数据但 AudioTrack 未播放，则启动它
                        L.d(TAG, "AudioTrack not playing, starting playback.")
                        play()
                    }
                    // In stream mode this blocks until the bytes are accepted; it returns the byte
                    // count or a negative error code.
                    val result = write(audioData, 0, audioData.size)

                    // Completion is checked after a chunk has been written. signalDataComplete()
                    // also queues an empty chunk, so a take() blocked on an empty queue wakes up
                    // and checks it. The flag is cleared here so each completion is reported once.
                    if (isDataComplete && audioQueue.isEmpty()){
                        L.d(TAG, "Audio data complete.")
                        if (playState == AudioTrack.PLAYSTATE_PLAYING){
                            onPlayFinish()
                        }
                        isDataComplete = false
                    }
                    // The loop continues after a failed write, but the callback is already
                    // cleared, so later write errors are only logged.
                    if (result < 0) {
                        L.e(TAG, "AudioTrack write error: $result")
                        onPlayError(
                            31021,
                            "AudioTrack write error: $result"
                        )
                    }
                }
                // 循环结束后，确保AudioTrack停止
                if (state == AudioTrack.STATE_INITIALIZED) {
                    // Stopped only while initialized; a track released by releasePlayer is not
                    // touched again.
                    stop()
                }
                // 此处不应调用 release()，release() 应由 releasePlayer() 管理
            }
        } catch (e: Exception) {
            // Any exception from the track, for example one thrown by play() or write(), ends the
            // thread and is reported through the callback.
            L.e(TAG, "Play thread error", e)
            onPlayError(31021, "AudioTrack error: $e")
        }

    }

    /**
     * If the thread has already exited, the reference is dropped at once; otherwise
     * awaitPlayThread clears it from a helper thread.
     */
    private fun destroyThread() {
        mPlayThread?.let { utd ->
            if (utd.isAlive) { // 检查线程是否可能仍然活动
                L.d(TAG, "Interrupting and joining play thread: ${utd.name}")
                utd.interrupt()
                // 在新的后台线程中等待，避免阻塞当前线程 (releasePlayer可能在UI线程调用)
                Thread {
                    awaitPlayThread(utd)
                }.start()
            } else {
                mPlayThread = null
            }
        }
    }

    /**
     * Waits at most 500 ms; the reference is cleared only if it still points at this thread, so a
     * newer thread started meanwhile is kept.
     */
    private fun awaitPlayThread(thread: Thread) {
        val timeoutMs = 500L
        try {
            thread.join(timeoutMs)
            if (thread.isAlive) {
                L.w(TAG, "Play thread ${thread.name} did not terminate in ${timeoutMs}ms.")
            } else {
                L.d(TAG, "Play thread ${thread.name} terminated successfully.")
            }
        } catch (e: InterruptedException) {
            L.w(TAG, "Interrupted while joining play thread ${thread.name}.", e)
            Thread.currentThread().interrupt() // 恢复中断状态
        } catch (e: Exception) {
            L.e(TAG, "Exception while joining play thread ${thread.name}", e)
        } finally {
            // 尝试清空引用，即使线程还在异常状态 (如果是同一个实例)
            if (mPlayThread === thread) {
                mPlayThread = null
                L.d(TAG, "Play thread reference cleared for ${thread.name}.")
            }
        }
    }

    /**
     * Logs, notifies, then clears the callback, so a finish report can no longer follow an error.
     */
    private fun onPlayError(errorCode: Int, errorMessage: String) {
        P2PLogMapper.logError(
            errorCode,
            "onPlayError() called with errorCode: ",
            ", errorMessage: ",
            errorMessage,
            TAG
        )
        playCallback?.onPlayError(errorCode, errorMessage)
        playCallback = null
    }

    /**
     * Clears the callback after notifying; with no callback set, this only logs.
     */
    private fun onPlayFinish() {
        L.i(TAG, "onPlayFinish() called")
        playCallback?.onPlayFinish()
        playCallback = null
    }

    /**
     * Puts the device audio mode back to normal before a track is built; returns quietly when no
     * application context is available.
     */
    private fun resetAudioRoute() {
        val context = ThingBaseSdk.getApplication() ?: return
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.mode = AudioManager.MODE_NORMAL
    }

    /**
     * 清空音频数据队列
     */
    fun clearAudioQueue() {
        // Leaves bufferCache intact, unlike stopPlay, so up to 3 leftover bytes still prefix the
        // next data.
        audioQueue.clear()
    }

    /**
     * 初始化AudioTrack播放器
     *
     * @param sampleRate PCM数据采样率
     * @param channel 通道数 (1: MONO, 2: STEREO)
     * @param bitWidth PCM数据位深 (8, 16, 32)
     */
    override fun initPlayer(sampleRate: Int, channel: Int, bitWidth: Int) {
        // Resolves each argument to a supported value, then rebuilds the track only when something
        // changed or no usable track exists.
        L.d(TAG, "initPlayer called with SampleRate: $sampleRate, Channels: $channel, BitWidth: $bitWidth")
        resetAudioRoute()

        // 确定采样率
        val actualSampleRate = if (sampleRate > 0) sampleRate else mSampleRate

        // 确定通道配置
        val actualChannelConfig = when {
            // Any other count maps to mono; for example, channel = 6 logs a warning and plays as
            // mono.
            channel <= 0 -> AudioFormat.CHANNEL_OUT_MONO // 允许0或负数表示使用默认
            channel == 1 -> AudioFormat.CHANNEL_OUT_MONO // 允许1表示MONO
            channel == 2 -> AudioFormat.CHANNEL_OUT_STEREO // 允许2表示STEREO
            else -> {
                L.w(TAG, "Unsupported channel count: $channel, defaulting to MONO.")
                AudioFormat.CHANNEL_OUT_MONO
            }
        }

        // 确定音频格式 (位深)
        val actualAudioFormat = when {
            bitWidth <= 0 -> AudioFormat.ENCODING_PCM_16BIT // 允许0或负数表示使用默认16bit
            bitWidth == 8 -> AudioFormat.ENCODING_PCM_8BIT // 允许用8表示8bit
            bitWidth == 16 -> AudioFormat.ENCODING_PCM_16BIT // 允许用16表示16bit
            bitWidth == 32 -> AudioFormat.ENCODING_PCM_32BIT // 允许用32表示32bit
            else -> {
                L.e(TAG, "Unsupported bit width: $bitWidth, defaulting to 16-bit.")
                AudioFormat.ENCODING_PCM_16BIT
            }
        }

        // 检查参数是否真的改变了，如果没变且已初始化，可以跳过重新创建AudioTrack
        val needsReinitialize =
            mAudioTrack == null || actualChannelConfig != mChannelConfig || actualAudioFormat != mAudioFormat || actualSampleRate != mSampleRate

        // Also rebuilds when a track exists with the same parameters but failed to initialize.
        if (!needsReinitialize && mAudioTrack?.state == AudioTrack.STATE_INITIALIZED) {
            L.d(TAG, "AudioTrack already initialized with same parameters.")
            return
        }

        // 更新类成员变量
        mSampleRate = actualSampleRate
        mChannelConfig = actualChannelConfig
        mAudioFormat = actualAudioFormat

        try {
            // getMinBufferSize returns a negative error code for unsupported combinations, which
            // the fallback below handles.
            minBufferSize = AudioTrack.getMinBufferSize(
                mSampleRate,
                mChannelConfig,
                mAudioFormat
            )

            if (minBufferSize <= 0) {
                L.e(
                    TAG,
                    "AudioTrack.getMinBufferSize returned: $minBufferSize. Calculating fallback."
                )
                // Fallback buffer size calculation
                val bytesPerSample = when (mAudioFormat) {
                    AudioFormat.ENCODING_PCM_8BIT -> 1
                    AudioFormat.ENCODING_PCM_16BIT -> 2
                    AudioFormat.ENCODING_PCM_FLOAT, AudioFormat.ENCODING_PCM_32BIT -> 4
                    else -> 1 // A common guess
                }
                // Every mask other than mono counts as two channels.
                val channelCount = if (mChannelConfig == AudioFormat.CHANNEL_OUT_MONO) 1 else 2
                // For example, 16000 Hz 16-bit mono gives 16000 / 5 * 2 * 1 = 6400 bytes.
                minBufferSize = (mSampleRate / 5) * bytesPerSample * channelCount // 约200ms
                if (minBufferSize <= 0) {
                    minBufferSize = 3200 // Absolute fallback
                    L.w(TAG, "Fallback minBufferSize calculation also failed, using absolute fallback: $minBufferSize")
                }
            }

            // For example, 3200 becomes 6400, while 1000 would give 2000 and is raised to 3200.
            val bufferSizeInBytes =
                (minBufferSize * 2).coerceAtLeast(3200)

            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA) // 或 USAGE_VOICE_COMMUNICATION / USAGE_ALARM 等
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC) // 或 CONTENT_TYPE_SPEECH
                .build()

            val audioFormat = AudioFormat.Builder()
                .setEncoding(mAudioFormat)
                .setSampleRate(mSampleRate)
                .setChannelMask(mChannelConfig)
                .build()

            // 结束仍在使用旧AudioTrack的播放线程，并释放旧的AudioTrack
            mPlayThread?.let { isPlayStarted = false; it.interrupt(); awaitPlayThread(it) }
            // Released only after the old thread has ended or its 500 ms join timed out.
            mAudioTrack?.release()
            mAudioTrack = AudioTrack.Builder()
                .setAudioAttributes(audioAttributes)
                .setAudioFormat(audioFormat)
                .setBufferSizeInBytes(bufferSizeInBytes)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build()

            // An unusable track is kept in mAudioTrack, so isPlayerInitialized returns false and
            // playAudioData refuses data.
            if (mAudioTrack?.state == AudioTrack.STATE_UNINITIALIZED) {
                L.e(TAG, "AudioTrack failed to initialize (STATE_UNINITIALIZED).")
                onPlayError(
                    31021,
                    "AudioTrack failed to initialize."
                )
                return
            }

            L.d(
                TAG,
                "AudioTrack initialized successfully. Actual BufferSizeInBytes: $bufferSizeInBytes" // 使用应用了coerceAtLeast后的值
            )

        } catch (e: IllegalArgumentException) {
            // The fields above were already updated, so a later call with the same arguments still
            // rebuilds because the track is null or uninitialized.
            L.e(TAG, "Error initializing AudioTrack (IllegalArgumentException): ${e.message}", e)
            onPlayError(
                31021,
                "AudioTrack init error (invalid args): ${e.message}"
            )
        } catch (e: Exception) {
            L.e(TAG, "Error initializing AudioTrack (Generic Exception): ${e.message}", e)
            onPlayError(
                31021,
                "AudioTrack init error: ${e.message}"
            )
        }
    }

    /**
     * False before initPlayer, after releasePlayer, and when the track failed to initialize.
     */
    override fun isPlayerInitialized(): Boolean {
        return mAudioTrack?.state == AudioTrack.STATE_INITIALIZED
    }

    /**
     * 检查播放线程是否已启动 (和AudioTrack是否在播放)
     */
    override fun isPlayStarted(): Boolean {
        return isPlayerStarted()
    }

    /**
     * False after stopPlay even though the thread is still running, because stopPlay leaves the
     * track paused.
     */
    fun isPlayerStarted(): Boolean {
        return isPlayStarted && mAudioTrack?.playState == AudioTrack.PLAYSTATE_PLAYING
    }

    /**
     * Returns 0 when data is accepted, 31020 when no usable track exists, and 31021 for empty data
     * or an exception. For example, with 2 cached bytes and 7 new ones, 8 bytes are queued and 1
     * stays cached.
     */
    override fun playAudioData(data: ByteArray): Int {
        if (!isPlayerInitialized()) {
            L.e(TAG, "playAudioData() player is not initialized")
            return 31020 // 避免在未初始化时加入队列
        }

        try {
            if (data.isNotEmpty()) {

                // 将缓存的数据放在前面
                val temp = bufferCache + data.toList()
                // 按4字节对齐写入队列，剩余部分留在缓存中
                val remainder = temp.size % 4
                // Queued chunks are always a multiple of 4 bytes, which keeps whole frames for
                // 16-bit stereo and for 32-bit mono. When fewer than 4 bytes are available in
                // total, nothing is queued.
                val toWrite = temp.dropLast(remainder).toByteArray()
                if (toWrite.isNotEmpty()) {
                    audioQueue.offer(toWrite)
                }
                bufferCache.clear()
                bufferCache += temp.takeLast(remainder) // 剩下的加回缓存

                // The first accepted chunk starts the play thread, so no separate startPlayer call
                // is needed.
                if (!isPlayStarted) {
                    startPlayer()
                }
            } else {
                return 31021
            }
            return 0
        } catch (e: Exception) {
            L.e(TAG, "Error adding audio data", e)
            return 31021
        }
    }

    /**
     * stopPlay already reports finish and clears the callback, so the later onPlayFinish call only
     * logs. The thread is interrupted last, after the queue is emptied.
     */
    override fun releasePlayer() {
        L.d(TAG, "releasePlayer()")
        stopPlay() // 首先停止播放
        isPlayStarted = false
        mAudioTrack?.release()
        mAudioTrack = null
        audioQueue.clear() // 清空队列
        onPlayFinish() // 通知上层播放已结束（或终止）
        destroyThread() // 结束播放线程
    }

    override fun setPlayCallback(callback: AudioPlayCallback) {
        this.playCallback = callback
    }

    /**
     * The flag is set before the marker is queued, so the thread sees it when it takes the marker.
     */
    override fun signalDataComplete() {
        isDataComplete = true
        audioQueue.offer(ByteArray(0))
    }

    /**
     * Synchronized with stopPlay; the flag is set before the thread starts so that its loop
     * condition holds.
     */
    @Synchronized
    override fun startPlayer(): Int {
        if (!isPlayerInitialized()) {
            L.e(TAG, "startPlayer() player is not initialized")
            return 31020
        }
        try {
            if (!isPlayStarted) {
                isPlayStarted = true
                mPlayThread = Thread(playRunnable).apply {
                    start()
                }
            } else {
                L.i(TAG, "Player already started")
            }
            return 0
        } catch (e: Exception) {
            L.e(TAG, "Error starting player", e)
            isPlayStarted = false
            return 31019
        }
    }

    /**
     * The play thread keeps waiting on the queue, so later playAudioData calls resume playback
     * without another startPlayer call.
     */
    @Synchronized
    override fun stopPlay(): Int {
        try {
            bufferCache.clear()
            audioQueue.clear() // 清空队列
            if (mAudioTrack?.state == AudioTrack.STATE_INITIALIZED) {
                // 使用 pause() 和 flush() 快速停止
                mAudioTrack?.pause() // 暂停播放
                mAudioTrack?.flush() // 清空AudioTrack内部的缓冲区
            }
            onPlayFinish() // 通知播放已停止
            return 0
        } catch (e: Exception) {
            L.e(TAG, "Error stopping playback", e)
            return 39001
        }
    }

}
