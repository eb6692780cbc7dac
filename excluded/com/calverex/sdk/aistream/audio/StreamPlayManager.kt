/*
 * Plays audio either from raw byte arrays passed straight to one shared player, or from files that
 * may still be growing while they are read. For files, startPlayAudio sets up the player and
 * handleAudioPlayback makes the file current. startFilePlayback then opens it and stores a
 * FilePlaybackContext in fileReaderMap, and readAndPlayFileChunk hands chunks to the player from a
 * single-thread executor. handleReceivedAudio reports new data or the end of a stream and restarts
 * reading for the current file when its task went idle waiting for data. currentPlayingFilePath is
 * guarded by playbackLock, while the volatile flags on each context coordinate the caller threads
 * with the reader thread, and cleanupFilePlayback closes the file and reports the outcome.
 */
package com.calverex.sdk.aistream.audio

import com.calverex.smart.android.aistream.data.StreamAudio
import com.calverex.smart.android.common.utils.L
import java.io.File
import java.io.RandomAccessFile
import java.nio.channels.ClosedChannelException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Manages audio streaming playback, handling both raw data streams and file-based streams.
 * Implements IStreamPlayManager interface for playback control.
 */
object StreamPlayManager : IStreamPlayManager {
    private const val TAG = "ai_stream_StreamPlayManager"

    // region Constants
    private const val DEFAULT_SAMPLE_RATE = 16000
    private const val DEFAULT_CHANNELS = 1
    private const val DEFAULT_BIT_WIDTH = 16
    // endregion

    // region Audio Configuration
    private var mSampleRate: Int? = null
    /**
     * Like mSampleRate and mBitWidth, this stays null until an incoming StreamAudio carries a
     * value. All three are the fallbacks in dealAudioParams and getAudioTriple, and each is
     * overwritten only when the incoming field is non-null.
     */
    private var mChannels: Int? = null
    private var mBitWidth: Int? = null
    // endregion

    data class FilePlaybackContext(
        val randomAccessFile: RandomAccessFile,
        val audioInfo: StreamAudio,
        val callback: AudioPlayCallback,
        @Volatile var lastPosition: Long = 0L,
        @Volatile var isCompleted: Boolean = false,
        @Volatile var isInterrupted: Boolean = false,
        @Volatile var isProcessing: Boolean = false
    )

    // region State
    private val audioPlayer: IAudioPlayer = AudioTrackPlayer.getInstance()
    /**
     * Guards currentPlayingFilePath. It is taken again inside cleanupFilePlayback while already
     * held in handleAudioPlayback, which works because JVM monitors are reentrant.
     */
    private val playbackLock = Any()
    /**
     * One context per file path. A path with an entry has an open RandomAccessFile; entries are
     * removed by cleanupFilePlayback, handleAudioPlayback, startFilePlayback and destroy.
     */
    private val fileReaderMap = ConcurrentHashMap<String, FilePlaybackContext>()
    /**
     * Paths announced through handleReceivedAudio. startFilePlayback treats a path in this set as
     * still streaming until completedStreamedFiles also holds it, and only destroy clears it.
     */
    private val filePathSet = CopyOnWriteArraySet<String>()
    /**
     * Records paths that received stream flag 3. The value is always true; only the presence of
     * the key is checked.
     */
    private val completedStreamedFiles = ConcurrentHashMap<String, Boolean>()
    /**
     * A single thread, so read tasks for every file run one after another in submission order.
     * destroy shuts it down and sets it to null, and getOrCreateExecutor builds a new one on the
     * next read.
     */
    private var fileReadExecutor: ExecutorService? = null
    /**
     * The path of the file playback requested last. handleReceivedAudio resumes reading only for
     * this path, and handleAudioPlayback ignores a new request for it.
     */
    private var currentPlayingFilePath: String? = null
    // endregion

    private fun newFileReaderThread(task: Runnable): Thread {
        return Thread(task, "AudioStream-FileReader").apply { priority = Thread.NORM_PRIORITY }
    }

    /**
     * Closes the context's file and picks one outcome. An interrupted context with isError false
     * calls onPlayFinish, and an interrupted context with isError true and the exact reason
     * "Playback interrupted." reports nothing. Any other error reports onPlayError(39001, reason),
     * and a normal finish only calls signalDataComplete on the player. For example,
     * interruptFilePlaybackInternal passes true with "Playback interrupted.", so the caller gets
     * no callback.
     */
    private fun cleanupFilePlayback(
        filePath: String, 
        contextToCleanup: FilePlaybackContext?, 
        isError: Boolean, 
        reason: String
    ) {
        // With a null argument, the entry is taken out of the map here. If neither exists, nothing
        // is closed or reported, but the current-path check below still runs.
        val context = contextToCleanup ?: fileReaderMap.remove(filePath) // Remove from map here if not already
        context?.let {
            // If we passed a specific context, ensure it's removed if it's the one in the map.
            if (contextToCleanup != null) { 
                // The two-argument remove deletes the entry only if it is still this exact
                // instance. A newer context that startFilePlayback stored for the same path is
                // kept.
                fileReaderMap.remove(filePath, it)
            }
            try {
                it.randomAccessFile.close()
                L.d(TAG, "Closed RandomAccessFile for $filePath. Reason: $reason")
            } catch (e: Exception) {
                L.e(TAG, "Error closing file reader for $filePath", e)
            }
            // The reason is compared as a literal string, so an interrupted context cleaned up
            // with any other error wording falls through to onPlayError.
            if (it.isInterrupted && (!isError || reason == "Playback interrupted.")) {
                if (!isError) {
                     it.callback.onPlayFinish()
                }
            } else if (isError) {
                it.callback.onPlayError(39001, reason)
            } else {
                audioPlayer.signalDataComplete()
            }
        } ?: L.d(TAG, "cleanupFilePlayback: No context found for $filePath or already cleaned up. Reason: $reason")

        // The path is cleared only if it still names this file, so cleaning up an older file after
        // a new one has started leaves the new one current.
        synchronized(playbackLock) {
            if (currentPlayingFilePath == filePath) {
                val oldPath = currentPlayingFilePath
                currentPlayingFilePath = null
                L.d(TAG, "Cleared currentPlayingFilePath: $oldPath")
                // Only error cleanups stop the player. A normal finish leaves already queued audio
                // to play out after signalDataComplete.
                if (isError) { // Ensure player is stopped if current file cleanup was due to error
                    audioPlayer.stopPlay()
                    L.d(TAG, "Player stopped due to error in current file: $filePath")
                }
            }
        }
    }

    /**
     * Called from handleReceivedAudio when new data arrives. Missing or interrupted contexts are
     * skipped, and readAndPlayFileChunk also skips a context whose task is still queued or
     * running.
     */
    private fun continueFilePlayback(filePath: String) {
        L.d(TAG, "continueFilePlayback for $filePath")
        val context = fileReaderMap[filePath]
        if (context == null) {
            L.w(TAG, "No context for $filePath in continueFilePlayback, likely stopped or finished.")
            return
        }
        if (context.isInterrupted) {
            L.d(TAG, "File $filePath is marked interrupted, not continuing. Cleanup will occur in its task.")
            return
        }
        readAndPlayFileChunk(filePath)
    }

    /**
     * With stream flag 1, the remembered parameters are updated from whichever fields the message
     * carries. With any other flag, and only once all three are remembered, null fields in the
     * message are filled in place. Example: flag 1 with sampleRate 24000 stores 24000, and a later
     * flag-2 message without a sample rate gets 24000 written into it.
     */
    private fun dealAudioParams(aiTalkStreamAudio: StreamAudio) {
        if (aiTalkStreamAudio.streamFlag == 1) {
            val sampleRate = aiTalkStreamAudio.sampleRate ?: mSampleRate ?: DEFAULT_SAMPLE_RATE
            val channel = if (aiTalkStreamAudio.channels == 1) aiTalkStreamAudio.channels else mChannels ?: DEFAULT_CHANNELS
            val bitWidth = aiTalkStreamAudio.bitDepth ?: mBitWidth ?: DEFAULT_BIT_WIDTH
            if (aiTalkStreamAudio.sampleRate != null) mSampleRate = sampleRate
            if (aiTalkStreamAudio.channels != null)   mChannels   = channel
            if (aiTalkStreamAudio.bitDepth != null)   mBitWidth   = bitWidth
        } else if (mSampleRate != null && mChannels != null && mBitWidth != null) {
            if (aiTalkStreamAudio.sampleRate == null) aiTalkStreamAudio.sampleRate = mSampleRate!!
            if (aiTalkStreamAudio.channels   == null) aiTalkStreamAudio.channels   = mChannels!!
            if (aiTalkStreamAudio.bitDepth   == null) aiTalkStreamAudio.bitDepth   = mBitWidth!!
        }
    }

    // Resolves the player parameters, falling back to the last known values, and remembers the given ones
    private fun StreamAudio.getAudioTriple(): Triple<Int, Int, Int> {
        // Example: sampleRate 24000 with null channels and bitDepth, and nothing remembered,
        // returns (24000, 1, 16) and stores only mSampleRate = 24000.
        val sampleRate = this.sampleRate ?: mSampleRate ?: DEFAULT_SAMPLE_RATE
        val channels = if (this.channels == 1) 1 else mChannels ?: DEFAULT_CHANNELS
        val bitWidth = this.bitDepth ?: mBitWidth ?: DEFAULT_BIT_WIDTH
        if (this.sampleRate != null) mSampleRate = sampleRate
        if (this.channels != null)   mChannels   = channels
        if (this.bitDepth != null)   mBitWidth   = bitWidth
        return Triple(sampleRate, channels, bitWidth)
    }

    /**
     * The cached executor is reused unless it is shut down or terminated, which happens after
     * destroy's shutdownNow.
     */
    private fun getOrCreateExecutor(): ExecutorService {
        return fileReadExecutor?.takeIf { !it.isShutdown && !it.isTerminated }
            ?: Executors.newSingleThreadExecutor { runnable -> newFileReaderThread(runnable) }.also {
                fileReadExecutor = it
            }
    }

    /**
     * Needs a non-empty filePath; without one it reports 31021 and starts nothing. A request for
     * the file that is already current only reports onPlayStart again. Otherwise the previous
     * current file is interrupted and this path becomes current, then any leftover context for
     * this path is dropped before a fresh start from byte 0.
     */
    private fun handleAudioPlayback(aiTalkStreamAudio: StreamAudio, playCallback: AudioPlayCallback) {
        val filePath = aiTalkStreamAudio.filePath
        if (filePath.isNullOrEmpty()) {
            L.w(TAG, "startPlayAudio: No filePath provided in audio data.")
            playCallback.onPlayError(31021, "No file path provided for playback.")
            return
        }

        synchronized(playbackLock) {
            // The existing read state and position for this path are left untouched.
            if (currentPlayingFilePath == filePath) {
                L.d(TAG, "Already playing file: $filePath - ignoring duplicate request")
                playCallback.onPlayStart()
                return
            }
            // When a previous path is current, its context is flagged as interrupted and the
            // player is stopped. With no current path, this returns at once without stopping the
            // player.
            interruptFilePlaybackInternal(currentPlayingFilePath, true)
            currentPlayingFilePath = filePath
        }

        // The leftover context is flagged and its file is closed. A task still running for it then
        // sees the flag or a closed channel and cleans up through the two-argument remove, which
        // cannot drop the context created next.
        val oldContext = fileReaderMap.remove(filePath)
        if (oldContext != null) {
            L.d(TAG, "Removed existing context for $filePath to ensure fresh start.")
            oldContext.isInterrupted = true
            try {
                oldContext.randomAccessFile.close()
            } catch (e: Exception) {
                L.w(TAG, "Error closing RAF for old context of $filePath: ${e.message}")
            }
        }
        L.d(TAG, "Starting file playback (always fresh for startPlayAudio call): $filePath")
        startFilePlayback(filePath, aiTalkStreamAudio, playCallback)
    }

    /**
     * Only sets the flag when a read task is queued or running, and the task cleans up at its next
     * loop check. With no task, the cleanup here closes the file without a callback and clears the
     * current path if it matches. The player is stopped whenever stopCurrentPlayer is true, even
     * when no context is found.
     */
    private fun interruptFilePlaybackInternal(filePath: String?, stopCurrentPlayer: Boolean = false) {
        if (filePath.isNullOrEmpty()) return
        fileReaderMap[filePath]?.let {
            it.isInterrupted = true
            if (!it.isProcessing) {
                // No read task is queued or running to see the flag, so release the file here.
                cleanupFilePlayback(filePath, it, true, "Playback interrupted.")
            }
            L.i(TAG, "Marked $filePath as interrupted. Player stopped: $stopCurrentPlayer.")
        } ?: L.w(TAG, "interruptFilePlaybackInternal: No context found for $filePath to interrupt.")

        if (stopCurrentPlayer) {
            audioPlayer.stopPlay()
        }
    }

    /**
     * Checks are done on the calling thread, then one executor task reads and plays chunks in a
     * loop. isProcessing is set just before the task is submitted and cleared every time the task
     * stops to wait, so at most one task per context is expected at a time.
     */
    private fun readAndPlayFileChunk(filePath: String) {
        val context = fileReaderMap[filePath] ?: run {
            L.d(TAG, "readAndPlayFileChunk: No context for $filePath (already removed or race condition).")
            return
        }
        if (context.isProcessing) {
            L.d(TAG, "readAndPlayFileChunk: Already processing $filePath, skipping duplicate request.")
            return
        }

        if (context.isInterrupted) {
            L.d(TAG, "readAndPlayFileChunk: $filePath is interrupted. Cleaning up.")
            cleanupFilePlayback(filePath, context, true, "Playback interrupted.") 
            return
        }

        val randomAccessFile = context.randomAccessFile
        val audioInfo = context.audioInfo
        // These come from the context's own StreamAudio with fixed defaults, not from the
        // remembered parameters.
        val sampleRate = audioInfo.sampleRate ?: DEFAULT_SAMPLE_RATE
        val channelCount = audioInfo.channels ?: DEFAULT_CHANNELS
        val bitWidth = audioInfo.bitDepth ?: DEFAULT_BIT_WIDTH
        // Integer arithmetic: 16-bit at 16000 Hz gives 2 * 16000 = 32000 bytes per second. A
        // bitDepth below 8 gives 0 and is rejected just below.
        val byteRate = bitWidth / 8 * sampleRate
        if (byteRate <= 0) {
            L.e(TAG, "Byte rate is zero or invalid, cannot play file: $filePath")
            cleanupFilePlayback(filePath, context, true, "Invalid audio parameters (byte rate is zero).")
            return
        }
        // A tenth of the byte rate per chunk, kept between 1 KiB and 64 KiB
        val optimalChunkSize = (byteRate * 0.1).toInt().coerceIn(1024, 65536)
        var fileLength: Long = 0

        try {
            fileLength = randomAccessFile.channel.size()
            // An empty file returns without cleanup or callback. The context stays in the map with
            // isProcessing false, so a later handleReceivedAudio trigger tries again.
            if (fileLength <= 0) {
                L.e(TAG, "File size is zero or negative for $filePath, cannot play.")
                return
            }
        } catch (e: ClosedChannelException) {
            L.w(TAG, "File channel closed for $filePath, likely interrupted or cleaned up. Context interrupted: ${context.isInterrupted}")
            if (!context.isInterrupted) {
                cleanupFilePlayback(filePath, context, true, "File access error (channel closed).")
            } else {
                cleanupFilePlayback(filePath, context, true, "Playback interrupted (channel closed).")
            }
            return
        } catch (e: Exception) {
            L.e(TAG, "Error getting file size for $filePath", e)
            cleanupFilePlayback(filePath, context, true, "Error getting file size: ${e.message}")
            return
        }

        // Set before submission, so a second trigger that arrives while this task is still queued
        // is skipped.
        context.isProcessing = true
        val executor = getOrCreateExecutor()
        executor.execute {
            try {
                L.i(TAG, "Starting playback for $filePath. File length: $fileLength bytes")
                var finalSizeFetched = false
                while (true) {
                    // Checked on every pass, so an interrupt takes effect between chunks.
                    if (context.isInterrupted) {
                        L.d(TAG, "readAndPlayFileChunk loop: $filePath interrupted.")
                        cleanupFilePlayback(filePath, context, true, "Playback interrupted.")
                        return@execute
                    }

                    // Re-check the file size for new data until a size read after completion has been taken
                    if (!finalSizeFetched) {
                        // The flag is read before the size. Once completion has been seen, the
                        // size read right after it covers all data written before the flag, and
                        // later passes stop reading the size.
                        finalSizeFetched = context.isCompleted
                        try {
                            L.i(TAG, "Re-fetching file size for $filePath")
                            // Until then the size is read again on every pass, so data appended
                            // while playing is picked up without a new trigger.
                            fileLength = randomAccessFile.channel.size()
                            L.i(TAG, "Re-fetched file size for $filePath: $fileLength bytes")
                        } catch (e: Exception) {
                           L.w(TAG, "File channel closed or error during size re-fetch for $filePath. Context interrupted: ${context.isInterrupted}")
                           if(!context.isInterrupted) cleanupFilePlayback(filePath, context, true, "File access error (re-fetch size).")
                           else cleanupFilePlayback(filePath, context, true, "Playback interrupted (re-fetch size).")
                           return@execute
                        }
                    }


                    // Caught up with the known size: a completed file ends normally, while a
                    // growing file leaves the task idle until continueFilePlayback.
                    if (context.lastPosition >= fileLength) {
                        if (context.isCompleted) {
                            L.i(TAG, "Finished playing completed file: $filePath at pos ${context.lastPosition}")
                            cleanupFilePlayback(filePath, context, false, "Playback finished normally.")
                            return@execute // Exit executor task
                        } else {
                            // File is not yet complete, and we've played up to lastPosition.
                            // Wait for more data to be written to the file.
                            // This task will be re-triggered by `continueFilePlayback` from `handleReceivedAudio`.
                            L.d(TAG, "Waiting for more data for streaming file: $filePath. Pos: ${context.lastPosition}, Len: $fileLength")
                            context.isProcessing = false // Release lock before returning
                            return@execute
                        }
                    }
                    
                    // If there isn't enough data to fill a chunk, wait for more data to avoid frequent small reads.
                    if (!context.isCompleted && (fileLength - context.lastPosition < optimalChunkSize)) {
                        // Example: with a 3200-byte chunk, a 5000-byte length and position 3200,
                        // only 1800 bytes are available, so the task waits. Once the file is
                        // complete, the remainder is read whatever its size.
                        L.d(TAG, "Available data (${fileLength - context.lastPosition} bytes) is too small, waiting for more data to accumulate for $filePath")
                        context.isProcessing = false // Release lock before returning
                        return@execute
                    }

                    // The file pointer is moved to the stored position before every read, so the
                    // context's lastPosition decides where reading resumes.
                    randomAccessFile.seek(context.lastPosition)
                    // The smaller of the remaining bytes and one chunk. Example: a completed
                    // 5000-byte file at position 3200 reads 1800.
                    val bytesToRead = (fileLength - context.lastPosition).coerceAtMost(optimalChunkSize.toLong()).toInt()

                    if (bytesToRead <= 0) {
                        if (context.isCompleted) {
                            cleanupFilePlayback(filePath, context, false, "Playback finished (no more data to read).")
                        } else {
                            context.isProcessing = false
                        }
                        return@execute
                    }

                    val buffer = ByteArray(bytesToRead)
                    // read may return fewer bytes than asked for; only bytesRead is used from here
                    // on.
                    val bytesRead = randomAccessFile.read(buffer, 0, bytesToRead)

                    if (bytesRead > 0) {
                        // Copies only the bytes actually read, so a short read passes no unread
                        // trailing zeros to the player.
                        val chunk = buffer.sliceArray(0 until bytesRead)
                        // A negative result counts as a failure and ends playback with an error
                        // cleanup, which also stops the player when this is the current file.
                        val playResult = audioPlayer.playAudioData(chunk)

                        if (playResult < 0) {
                            L.e(TAG, "Error playing file chunk for $filePath. Error code: $playResult")
                            cleanupFilePlayback(filePath, context, true, "Error playing audio chunk.")
                            return@execute // Exit execution
                        }
                        // The position only moves after the player accepted the chunk.
                        context.lastPosition += bytesRead

                        // If we've played to the end of the *current* known data
                        if (context.lastPosition >= fileLength) {
                             if (!context.isCompleted) {
                                // Played what's available, but stream is not marked as complete yet.
                                // Exit and wait for `continueFilePlayback`.
                                L.d(TAG, "Played one chunk for streaming file $filePath. Pos: ${context.lastPosition}. Waiting for next trigger.")
                                context.isProcessing = false
                                break
                            }
                        }
                    } else { // bytesRead <= 0
                        // RandomAccessFile.read returns -1 at end of file.
                        if (context.isCompleted) {
                            L.i(TAG, "Finished playing (EOF) completed file: $filePath")
                            cleanupFilePlayback(filePath, context, false, "Playback finished (EOF).")
                            return@execute
                        } else {
                            // EOF reached, but stream not marked completed.
                            // Wait for `continueFilePlayback`.
                            L.d(TAG, "EOF reached for streaming file $filePath, waiting for more data or completion flag.")
                            context.isProcessing = false
                            return@execute // Exit executor task
                        }
                    }
                }
            } catch (e: Exception) {
                L.e(TAG, "Error reading/playing file $filePath", e)
                // A context already flagged as interrupted gets no error callback here.
                if (!context.isInterrupted) {
                    cleanupFilePlayback(filePath, context, true, "Error during file playback: ${e.message}")
                }
            } finally {
                // Ensure isProcessing is reset if the loop breaks or on exception, especially for streaming
                 fileReaderMap[filePath]?.isProcessing = false
            }
        }
    }

    /**
     * Opens the file read-only and decides whether it is complete. A path never announced through
     * handleReceivedAudio counts as complete, while an announced path counts as complete only
     * after stream flag 3. It then stores a fresh context, reports onPlayStart and starts the
     * first read.
     */
    private fun startFilePlayback(
        filePath: String,
        aiTalkStreamAudio: StreamAudio,
        playCallback: AudioPlayCallback
    ) {
        L.d(TAG, "startFilePlayback: $filePath")
        try {
            val file = File(filePath)
            // Clearing the current path lets a later request for the same path start again instead
            // of being ignored as a duplicate in handleAudioPlayback.
            if (!file.exists() || !file.isFile) { // check if it's a file
                playCallback.onPlayError(39009, "File not found or not a file: $filePath")
                synchronized(playbackLock) { // Ensure currentPlayingFilePath is cleared
                    if (currentPlayingFilePath == filePath) {
                        currentPlayingFilePath = null
                    }
                }
                return
            }

            val randomAccessFile = RandomAccessFile(file, "r")
            // Example: a path announced with flag 2 but no flag 3 yet starts with isCompleted
            // false and waits for more data at its end.
            val isFileKnownComplete = if (filePathSet.contains(filePath)) {
                completedStreamedFiles.containsKey(filePath)
            } else {
                // If filePath was directly provided for playback and not part of a typical stream,
                // assume it's complete.
                true
            }

            // Remove old context before putting new one
            val oldContext = fileReaderMap.remove(filePath)
            // A context still mapped to this path is closed here but not flagged as interrupted.
            oldContext?.let {
                L.d(TAG, "Removing old context for $filePath before starting new playback.")
                try {
                    it.randomAccessFile.close()
                } catch (e: Exception) {
                    L.w(TAG, "Error closing old RAF for $filePath", e)
                }
            }

            val newContext = FilePlaybackContext(
                randomAccessFile = randomAccessFile,
                audioInfo = aiTalkStreamAudio,
                callback = playCallback,
                lastPosition = 0L,
                isCompleted = isFileKnownComplete,
                isInterrupted = false, // Initialize as not interrupted
                isProcessing = false
            )
            // Stored before onPlayStart and the first read, because readAndPlayFileChunk looks the
            // context up by path.
            fileReaderMap[filePath] = newContext

            // Currently playing file is already set in handleAudioPlayback

            playCallback.onPlayStart()
            readAndPlayFileChunk(filePath)
        } catch (e: Exception) {
            L.e(TAG, "Error starting file playback for $filePath", e)
            playCallback.onPlayError(39009, "Error starting file playback: ${e.message}")
            // If the failure came after the context was stored, this cleanup closes it and reports
            // a further onPlayError with 39001.
            cleanupFilePlayback(filePath, fileReaderMap[filePath], true, "Error starting playback.")
            synchronized(playbackLock) {
                 if (currentPlayingFilePath == filePath) {
                    currentPlayingFilePath = null
                }
            }
        }
    }

    /**
     * The current path is cleared and the player released first. Every context is then interrupted
     * without stopping the player, and the executor is shut down. Contexts whose tasks were
     * running are not closed by the interrupt step, so the remaining entries are closed and
     * removed without callbacks. The path and completion records are also cleared.
     */
    override fun destroy() {
        L.i(TAG, "destroy called.")
        synchronized(playbackLock) {
            currentPlayingFilePath = null
        }
        audioPlayer.releasePlayer()

        // Iterates over a copy because the interrupt cleanup removes entries from the map.
        ArrayList(fileReaderMap.keys).forEach { path -> interruptFilePlaybackInternal(path, false) }

        fileReadExecutor?.let {
            try {
                // Drops queued tasks and interrupts the reader thread; a task already running may
                // go on until its next flag check.
                it.shutdownNow()
            } catch (e: InterruptedException) {
                L.w(TAG, "Interrupted while waiting for executor termination.")
            } finally {
                fileReadExecutor = null
            }
        }

        ArrayList(fileReaderMap.keys).forEach { path ->
            fileReaderMap.remove(path)?.let {
                L.w(TAG, "Forcibly cleaning up context for $path during destroy.")
                try {
                    it.randomAccessFile.close()
                } catch (e: Exception) {
                    L.e(TAG, "Error closing RAF for $path during destroy", e)
                }
            }
        }
        fileReaderMap.clear()
        filePathSet.clear()
        completedStreamedFiles.clear()
        L.i(TAG, "Player destroyed and resources released.")
    }
    
    /**
     * Called when data for a path has been written or its stream has ended (flag 3); a null path
     * is ignored. Completion is recorded both globally and on a live context, the audio parameters
     * are handled, and reading resumes only for the current path with a non-interrupted context.
     */
    fun handleReceivedAudio(audioData: StreamAudio) {
        val filePath = audioData.filePath
        if (filePath == null) return 

        L.d(TAG, "handleReceivedAudio for $filePath, Flag: ${audioData.streamFlag}")
                
        // Added before any playback of this path starts, so startFilePlayback treats the path as
        // streaming until flag 3 arrives.
        filePathSet.add(filePath) 

        val context = fileReaderMap[filePath]
        var shouldTriggerContinue = false

        if (audioData.streamFlag == 3) { // End of stream
            L.i(TAG, "END flag received for $filePath")
            // Kept even without a context, so a later startFilePlayback for this path starts as
            // complete.
            completedStreamedFiles[filePath] = true
            context?.isCompleted = true
            synchronized(playbackLock) {
                // When there is no context, the comparison with false fails, so nothing is
                // triggered.
                shouldTriggerContinue = currentPlayingFilePath == filePath && context?.isInterrupted == false
            }
        } else {
             // For data chunks or start of stream (if applicable)
            synchronized(playbackLock) {
                shouldTriggerContinue = currentPlayingFilePath == filePath && context?.isInterrupted == false
            }
        }
        
        dealAudioParams(audioData)

        if (shouldTriggerContinue) {
            L.d(TAG, "Triggering continueFilePlayback for $filePath due to handleReceivedAudio")
            // Example: a chunk arrives while the task is idle waiting at the end of the data, so a
            // new task reads from the stored position.
            continueFilePlayback(filePath)
        } else if (context == null && audioData.streamFlag == 3) {
            L.d(TAG, "END flag for $filePath, but no active playback context. File marked as complete.")
        } else {
            L.d(TAG, "handleReceivedAudio: Data for $filePath, but not current or no context or interrupted. Playback not triggered now.")
        }
    }

    /**
     * Raw data path: the bytes go straight to the shared player with no file context, and the
     * player's result is returned unchanged.
     */
    override fun playAudioData(data: ByteArray): Int {
        return audioPlayer.playAudioData(data)
    }

    override fun signalDataComplete() {
        audioPlayer.signalDataComplete()
    }

    override fun startPlayAudio(audio: StreamAudio, callback: AudioPlayCallback) {
        val filePath = audio.filePath
        L.i(TAG, "startPlayAudio: ${filePath ?: "raw data"}")

        // This call also updates the remembered parameters.
        val (sampleRate, channels, bitWidth) = audio.getAudioTriple()

        // Stop any current player activity
        audioPlayer.stopPlay() // Ensure a clean state for the new playback

        // Set up callback and initialize player with new audio parameters
        audioPlayer.setPlayCallback(callback)
        // The player is stopped before a new callback and parameters are set. A non-zero start
        // result is passed to onPlayError as its code, and file playback is skipped.
        audioPlayer.initPlayer(sampleRate, channels, bitWidth)

        val startResult = audioPlayer.startPlayer()
        if (startResult != 0) {
            callback.onPlayError(startResult, "Failed to start player")
            return
        }
        if(audioPlayer.isPlayerInitialized() && audioPlayer.isPlayStarted()){
            // Player is already initialized and started, handle playback immediately
            L.i(TAG, "Player already initialized and playing, skipping init.")
            handleAudioPlayback(audio, callback)
            return
        }
        L.i(TAG, "Initializing player for new audio playback.")
        handleAudioPlayback(audio, callback)
    }

    /**
     * Sets up the player for raw data only. onPlayStart is reported as soon as the player starts,
     * then data comes through playAudioData and the end through signalDataComplete.
     */
    override fun startPlayer(sampleRate: Int, channel: Int, bitWidth: Int, callback: AudioPlayCallback) {
        // Stop any current player activity
        audioPlayer.stopPlay() // Ensure a clean state for the new playback

        // Set up callback and initialize player with new audio parameters
        audioPlayer.setPlayCallback(callback)
        audioPlayer.initPlayer(sampleRate, DEFAULT_CHANNELS, bitWidth)

        val startResult = audioPlayer.startPlayer()
        if (startResult != 0) {
            callback.onPlayError(startResult, "Failed to start player")
            return
        }
        callback.onPlayStart()

    }

    /**
     * The current path is taken and cleared under the lock before the interrupt, so the later
     * cleanup does not match it and the player is stopped by the interrupt call instead. This
     * returns 0 when a file was current, or otherwise the player's own stopPlay result.
     */
    override fun stopPlayAudio(): Int {
        L.i(TAG, "stopPlayAudio called.")
        val fileToStop: String?
        synchronized(playbackLock) {
            fileToStop = currentPlayingFilePath
            currentPlayingFilePath = null
        }

        return if (fileToStop != null) {
            L.d(TAG, "Stopping current file: $fileToStop")
            interruptFilePlaybackInternal(fileToStop, true) // true to stop the underlying player
            0
        } else {
            // If no specific file was being played, but a general stream might be active or recently stopped.
            val result = audioPlayer.stopPlay()
            L.d(TAG, "No current file, stopping player globally.")
            result
        }
    }
}
