/*
 * Exposes video codec checks and H.264 exports to Flutter over a method channel. Incoming calls
 * report codec support, return a map of device and codec capabilities, or start an export that
 * probes the input with MediaExtractor, can add a bounding-box overlay, and runs a Media3
 * Transformer that writes H.264 video. At most one export is active at a time: starting a new
 * export or calling cancelExport marks the current export ID as cancelled, stops its transformer
 * and answers its pending result with CANCELLED. Each export's result is answered through a
 * per-export AtomicBoolean, so a timeout, cancellation, error or success produces one reply.
 * Replies are posted to the main looper and dropped once the engine has detached.
 */
package com.renlaro.android.hholove.plugins

import android.content.Context
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.annotation.OptIn
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.effect.OverlayEffect
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer

import com.renlaro.android.hholove.plugins.videotranscoder.BurnInDataParser
import com.renlaro.android.hholove.plugins.videotranscoder.BurnSegment
import com.renlaro.android.hholove.plugins.videotranscoder.BurnTarget
import com.renlaro.android.hholove.plugins.videotranscoder.FrameGeometry
import com.renlaro.android.hholove.plugins.videotranscoder.PetDetectBitmapOverlay

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 视频转码插件 - 设备能力检测 + Media3 转码
 */
@OptIn(UnstableApi::class)
class HHOVideoTranscoderPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    /**
     * Cleared by releaseExport only while the export that created it is still the active one, so a
     * finished older export cannot null out a newer transformer.
     */
    @JvmField var transformer: Transformer? = null
    /** Tracks the active overlay for release cleanup */
    private var overlay: PetDetectBitmapOverlay? = null
    /** Timeout handler for export */
    private var timeoutTask: ExportTimeoutTask? = null
    /** Delivers the CANCELLED result of the active export */
    private var cancelActiveExport: (() -> Unit)? = null
    /**
     * Main-looper handler used both to post replies to Dart and to schedule the timeout task;
     * onDetachedFromEngine clears every message queued on it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /** Track cancelled export IDs to prevent stale completion callbacks */
    private val cancelledIds = mutableSetOf<Int>()
    /** Track export IDs that timed out — onError should report TIMEOUT code */
    @JvmField val timedOutIds = mutableSetOf<Int>()
    /** ID of the currently running export, 0 when idle */
    private var activeExportId: Int = 0
    /** Monotonically increasing counter used to assign export IDs */
    private var exportCounter = 0
    /** Set true when engine detaches — prevents stale Handler callbacks from invoking result methods. */
    @Volatile @JvmField var engineDetached: Boolean = false

    /**
     * The timeout is derived from the probed duration as described at the estimatedTimeoutMs
     * calculation and clamped to 30 s through 5 min.
     */
    companion object {
        private const val CHANNEL = "com.hholove/video_transcoder"

        // ── 超时常量 ──
        private const val TIMEOUT_MIN_MS = 30_000L
        private const val TIMEOUT_MAX_MS = 300_000L
        private const val TIMEOUT_MULTIPLIER = 3L
        private const val DURATION_MIN_MS = 10_000L

        // ── Export timeout scheduling ──

        private fun HHOVideoTranscoderPlugin.cancelTimeout() {
            // Removing the queued task keeps a stale timeout from firing after the export it was
            // created for has ended or been replaced.
            timeoutTask?.let { handler.removeCallbacks(it) }
            timeoutTask = null
        }

        /**
         * Centralized export cleanup — called from all completion paths (success/error/timeout).
         * Safely tears down overlay and transformer references.
         */
        private fun releaseExport(
            plugin: HHOVideoTranscoderPlugin,
            exportId: Int,
            released: AtomicBoolean,
            overlay: PetDetectBitmapOverlay?,
        ) {
            // The released flag makes the overlay teardown run once per export, even when
            // completion and timeout paths both reach here.
            if (released.compareAndSet(false, true)) {
                // The identity check skips the release when a newer export has already installed
                // its own overlay; startExport releases the older one itself before that swap.
                if (plugin.overlay === overlay) {
                    plugin.overlay?.release()
                    plugin.overlay = null
                }
            }
            // Only the export that is still active may clear the shared timeout, transformer and
            // active ID, so a late callback from a superseded export leaves the newer export
            // untouched.
            if (plugin.activeExportId == exportId) {
                plugin.cancelTimeout()
                plugin.transformer = null
                plugin.activeExportId = 0
            }
            // clean up stale cancelled/timedOut IDs
            plugin.cancelledIds.remove(exportId)
            // IDs are dropped whether or not this export is still active, so both sets only hold
            // IDs of exports that have not yet been released.
            plugin.timedOutIds.remove(exportId)
        }

        /**
         * Atomically completes the export with an error and posts the result callback to
         * the main thread. Ensures releaseExport and result delivery happen exactly once,
         * even when called concurrently from multiple threads (timeout vs transformer completion).
         */
        @JvmStatic
        fun completeExport(
            completed: AtomicBoolean,
            plugin: HHOVideoTranscoderPlugin,
            exportId: Int,
            released: AtomicBoolean,
            overlay: PetDetectBitmapOverlay?,
            result: MethodChannel.Result,
            errorCode: String,
            errorMessage: String,
            errorDetails: Map<String, Any?>?,
        ) {
            // The first caller to flip completed wins; later callers for the same export return
            // without releasing anything or replying.
            if (completed.compareAndSet(false, true)) {
                releaseExport(plugin, exportId, released, overlay)
                // The detached flag is checked before posting and again inside the posted block,
                // because detach can happen between the post and its execution on the main looper.
                if (!plugin.engineDetached) {
                    plugin.handler.post {
                        if (!plugin.engineDetached) {
                            result.error(errorCode, errorMessage, errorDetails)
                        }
                    }
                }
            }
        }

        /**
         * 检测设备是否支持 HEVC 转码
         * 查询解码器支持 HEVC + 编码器支持 H.264，且均为硬件实现
         */
        fun supportsHevcTranscode(): Boolean {
            // ALL_CODECS also lists codecs that the device may not run at full quality; only the
            // name-based hardware filter below narrows the choice.
            val codecList = MediaCodecList(MediaCodecList.ALL_CODECS)
            val infos = codecList.codecInfos
            // Any matching codec is enough here, unlike getDeviceCapabilities, which looks only at
            // the first codec listed for each type.
            val hasHevcDecoder = infos.any { info ->
                !info.isEncoder && info.supportedTypes.contains(MediaFormat.MIMETYPE_VIDEO_HEVC) &&
                    isHardwareCodec(info)
            }
            val hasAvcEncoder = infos.any { info ->
                info.isEncoder && info.supportedTypes.contains(MediaFormat.MIMETYPE_VIDEO_AVC) &&
                    isHardwareCodec(info)
            }
            return hasHevcDecoder && hasAvcEncoder
        }

        private fun isHardwareCodec(info: MediaCodecInfo): Boolean {
            val name = info.name.lowercase()
            // A codec counts as hardware unless its lowercased name starts with one of the two
            // prefixes, so "c2.android.hevc.decoder" is treated as software and every other vendor
            // name as hardware.
            return !name.startsWith("omx.google.") && !name.startsWith("c2.android.")
        }
    }

    /**
     * A new engine may reuse this instance after a detach, so the flag has to be cleared before
     * any new call can start an export.
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // reset detached flag when re-attaching to a new engine
        engineDetached = false
        context = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, CHANNEL)
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Set first so that any result callback already running on another thread sees the detach
        // and skips its reply.
        engineDetached = true
        // cancel active export before releasing resources
        if (activeExportId != 0) {
            cancelledIds.add(activeExportId)
        }
        cancelTimeout()
        // Clear Handler to prevent stale callbacks from invoking result after detach
        handler.removeCallbacksAndMessages(null)
        // Removing the handler stops new calls; the transformer and overlay are released directly
        // here instead of through releaseExport, and both ID sets are emptied.
        channel.setMethodCallHandler(null)
        transformer?.cancel()
        transformer = null
        overlay?.release()
        overlay = null
        activeExportId = 0
        cancelledIds.clear()
        timedOutIds.clear()
    }

    /**
     * Each branch answers the result itself, and an unknown method name gets notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "canTranscodeHEVC" -> {
                result.success(supportsHevcTranscode())
            }
            "getDeviceCapabilities" -> {
                val capabilities = mutableMapOf<String, Any>()
                // 基础信息
                capabilities["platform"] = "Android"
                capabilities["apiLevel"] = Build.VERSION.SDK_INT
                capabilities["hardware"] = Build.HARDWARE
                capabilities["manufacturer"] = Build.MANUFACTURER
                capabilities["model"] = Build.MODEL
                capabilities["device"] = Build.DEVICE

                // HEVC 详细能力
                val codecList = MediaCodecList(MediaCodecList.ALL_CODECS)
                val infos = codecList.codecInfos

                // firstOrNull picks the first listed codec of each kind, so the HW flags below
                // describe only that codec even when a later hardware codec exists.
                val hevcDecoder = infos.firstOrNull { !it.isEncoder && it.supportedTypes.contains("video/hevc") }
                val hevcEncoder = infos.firstOrNull { it.isEncoder && it.supportedTypes.contains("video/hevc") }
                val h264Encoder = infos.firstOrNull { it.isEncoder && it.supportedTypes.contains("video/avc") }

                capabilities["hasHEVCDecoder"] = hevcDecoder != null
                capabilities["hasHEVCEncoder"] = hevcEncoder != null
                capabilities["hasH264Encoder"] = h264Encoder != null
                capabilities["hevcDecoderHW"] = hevcDecoder?.let { isHardwareCodec(it) } ?: false
                capabilities["hevcEncoderHW"] = hevcEncoder?.let { isHardwareCodec(it) } ?: false
                capabilities["h264EncoderHW"] = h264Encoder?.let { isHardwareCodec(it) } ?: false
                capabilities["canTranscodeHEVC"] = supportsHevcTranscode()

                // 最大分辨率
                if (hevcEncoder != null) {
                    // The maximum resolution is read from the first HEVC encoder's width and
                    // height ranges, for example "4096x2176", and the key is left out if reading
                    // the capabilities throws.
                    val videoCapabilities = try {
                        val mediaCodecInfoCaps = hevcEncoder.getCapabilitiesForType("video/hevc").videoCapabilities
                        val maxWidth = mediaCodecInfoCaps.supportedWidths.upper
                        val maxHeight = mediaCodecInfoCaps.supportedHeights.upper
                        "${maxWidth}x${maxHeight}"
                    } catch (e: Exception) {
                        null
                    }
                    if (videoCapabilities != null) {
                        capabilities["maxResolution"] = videoCapabilities
                    }
                }

                // 芯片代次推断
                val hw = Build.HARDWARE.lowercase()
                val board = Build.BOARD.lowercase()
                val mfr = Build.MANUFACTURER.lowercase()

                // Branches are tried in order, so a Qualcomm board is classified before the looser
                // "mt" and "hi" substring checks are reached.
                val chipsetInfo = when {
                    hw.contains("qcom") || board.contains("msm") || board.contains("sdm") -> {
                        // The first run of digits in the board name is the chip number, so board
                        // "sdm845" gives 845 and year 2018; with no digits the default 855 gives
                        // year 2019.
                        val chipNum = Regex("\\d+").find(board)?.value?.toIntOrNull() ?: 855
                        val year = when {
                            chipNum >= 888 -> 2021 + (chipNum - 888) / 100
                            chipNum >= 865 -> 2020
                            chipNum >= 855 -> 2019
                            chipNum >= 845 -> 2018
                            chipNum >= 835 -> 2017
                            chipNum >= 8 && chipNum < 100 -> 2016 + chipNum
                            else -> 2018
                        }
                        ChipsetInfo("Snapdragon ${chipNum}", chipNum, year)
                    }
                    // MediaTek devices get a fixed year of 2020; the chip number comes from the
                    // first digits in the hardware name, or 9000 when there are none.
                    hw.contains("mt") || mfr.contains("mediatek") -> {
                        val chipNum = Regex("\\d+").find(hw)?.value?.toIntOrNull() ?: 9000
                        ChipsetInfo("MediaTek Helio/Dimensity", chipNum, 2020)
                    }
                    // For Exynos, hardware "exynos990" gives 990 and year 2020; with no digits the
                    // default 2100 gives year 2021.
                    hw.contains("exynos") || board.contains("universal") -> {
                        val chipNum = Regex("\\d+").find(hw)?.value?.toIntOrNull() ?: 2100
                        val year = when {
                            chipNum >= 2100 -> 2021
                            chipNum >= 990 -> 2020
                            chipNum >= 980 -> 2019
                            else -> 2018
                        }
                        ChipsetInfo("Exynos ${chipNum}", chipNum, year)
                    }
                    // Every device matching this branch reports the same fixed name, number and
                    // year.
                    hw.contains("kirin") || hw.contains("hi") -> {
                        ChipsetInfo("Kirin", 980, 2019)
                    }
                    else -> {
                        // Unrecognized chips fall back to the calendar year of the build
                        // timestamp, or 2020 if reading it throws, with generation 0.
                        val buildYear = try {
                            val calendar = java.util.Calendar.getInstance()
                            calendar.timeInMillis = Build.TIME
                            calendar.get(java.util.Calendar.YEAR)
                        } catch (e: Exception) {
                            2020
                        }
                        ChipsetInfo("Unknown", 0, buildYear)
                    }
                }

                capabilities["chipset"] = chipsetInfo.name
                capabilities["chipGeneration"] = chipsetInfo.generation
                capabilities["deviceYear"] = chipsetInfo.estimatedYear

                result.success(capabilities)
            }
            "transcodeHEVCtoH264" -> {
                val inputPath = call.argument<String>("inputPath")
                val outputPath = call.argument<String>("outputPath")
                // Both paths are required before anything touches the file system; a missing one
                // ends the call with INVALID_ARGS.
                if (inputPath == null || outputPath == null) {
                    result.error("INVALID_ARGS", "Missing inputPath or outputPath", null)
                    return
                }
                // The same export pipeline is used with no overlay; isTranscode only changes the
                // success reply to the bare output path.
                startExport(inputPath, outputPath, null, result, isTranscode = true)
            }
            "exportVideoWithMedia3" -> {
                val inputPath = call.argument<String>("inputPath")
                val outputPath = call.argument<String>("outputPath")
                if (inputPath == null || outputPath == null) {
                    result.error("INVALID_ARGS", "Missing inputPath or outputPath", null)
                    return
                }
                // burnConfig is optional; when it is absent or not a map, the export runs without
                // an overlay.
                val burnConfig = call.argument<Map<String, Any?>>("burnConfig")
                startExport(inputPath, outputPath, burnConfig, result, isTranscode = false)
            }
            "cancelExport" -> {
                // Track the active export ID to prevent stale callbacks from
                // delivering mixed success/error results to Dart after cancellation.
                if (activeExportId != 0) {
                    // Marking the ID before stopping the transformer lets its onCompleted or
                    // onError recognize the export as cancelled.
                    cancelledIds.add(activeExportId)
                }
                cancelTimeout()
                transformer?.cancel()
                // The stored closure answers the pending export call with CANCELLED through
                // completeExport and then releases that export's shared state.
                cancelActiveExport?.invoke()
                cancelActiveExport = null
                // The cancel call itself always succeeds, even when no export was running.
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * All early failures reply synchronously and return before any shared state is touched; only
     * after probing and overlay setup is the previous export stopped and the new one registered.
     */
    private fun startExport(inputPath: String, outputPath: String, burnConfig: Map<String, Any?>?, result: MethodChannel.Result, isTranscode: Boolean) {
        if (engineDetached) {
            result.error("EXPORT_FAILED", "Engine detached", null)
            return
        }

        val startTime = System.currentTimeMillis()

        // 1. 验证输入文件
        val inputFile = File(inputPath)
        if (!inputFile.exists()) {
            result.error("INVALID_ARGS", "Input file does not exist: $inputPath", null)
            return
        }
        if (!inputFile.canRead()) {
            result.error("IO_ERROR", "Cannot read input file: $inputPath", null)
            return
        }

        // 2. 准备输出文件
        val outputFile = File(outputPath)
        // Missing parent directories are created and any existing output is deleted, so the output
        // never appends to old content.
        outputFile.parentFile?.mkdirs()
        if (outputFile.exists()) {
            outputFile.delete()
        }

        // 3. 磁盘空间检查
        val freeSpace = inputFile.length().coerceAtLeast(1L) * 2 // 预留至少输入文件 2 倍空间
        // The check needs twice the input size and at least 2 bytes, so a 50 MB input needs 100 MB
        // usable in the output directory; when the output has no parent, the space is read from
        // the output file itself.
        val availableSpace = outputFile.parentFile?.usableSpace ?: outputFile.usableSpace
        if (availableSpace < freeSpace) {
            result.error("IO_ERROR", "Insufficient disk space for export: available=${availableSpace} required=${freeSpace}",
                mapOf("availableSpaceBytes" to availableSpace, "requiredSpaceBytes" to freeSpace))
            return
        }

        // 4. 探测视频信息
        val mediaExtractor = MediaExtractor()
        var videoInfo: VideoInfo? = null
        var audioTrackFound = false
        // Any probe failure, including setDataSource on an unreadable container, is only logged,
        // so it ends as NO_VIDEO_TRACK below.
        try {
            mediaExtractor.setDataSource(inputPath)
            for (i in 0 until mediaExtractor.trackCount) {
                val format = mediaExtractor.getTrackFormat(i)
                // Tracks with no MIME string are skipped entirely.
                val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
                if (mime.startsWith("audio/")) {
                    audioTrackFound = true
                }
                if (mime.startsWith("video/")) {
                    // getInteger throws when width or height is missing; that exception escapes to
                    // the outer catch and leaves videoInfo null.
                    var encodedWidth = format.getInteger(MediaFormat.KEY_WIDTH)
                    var encodedHeight = format.getInteger(MediaFormat.KEY_HEIGHT)
                    var rotationDegrees = 0
                    try {
                        // Rotation is optional metadata; without the key the video is treated as
                        // unrotated.
                        rotationDegrees = format.getInteger("rotation-degrees")
                    } catch (_: Exception) {}
                    // Normalize rotation to one of 0/90/180/270
                    rotationDegrees = (rotationDegrees % 360 + 360) % 360
                    // After wrapping into 0..359, -90 becomes 270 and 450 becomes 90; any angle
                    // that is not a quarter turn, such as 45, is treated as 0.
                    if (rotationDegrees != 90 && rotationDegrees != 180 && rotationDegrees != 270) {
                        rotationDegrees = 0
                    }

                    // displayWidth/displayHeight swap for rotation 90/270
                    val displayWidth: Int
                    val displayHeight: Int
                    // A 1920x1080 stream tagged with 90 degrees is shown as 1080x1920, so the
                    // overlay geometry gets both the encoded and the displayed size.
                    if (rotationDegrees == 90 || rotationDegrees == 270) {
                        displayWidth = encodedHeight
                        displayHeight = encodedWidth
                    } else {
                        displayWidth = encodedWidth
                        displayHeight = encodedHeight
                    }
                    // Frame rate defaults to 30 and duration to 0 when the format lacks them; a
                    // duration of 0 later selects the minimum timeout.
                    var frameRate = 30
                    try {
                        frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE)
                    } catch (_: Exception) {}
                    var durationUs = 0L
                    try {
                        durationUs = format.getLong(MediaFormat.KEY_DURATION)
                    } catch (_: Exception) {}
                    // An audio track may be listed after the video track
                    if (!audioTrackFound) {
                        // The outer loop stops at the first video track, so an audio track listed
                        // after it is only found by this rescan over every track.
                        audioTrackFound = (0 until mediaExtractor.trackCount).any { index ->
                            mediaExtractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
                        }
                    }
                    videoInfo = VideoInfo(encodedWidth, encodedHeight, displayWidth, displayHeight, rotationDegrees, frameRate, durationUs, audioTrackFound)
                    // Only the first video track is probed; later video tracks are ignored.
                    break
                }
            }
        } catch (e: Exception) {
            android.util.Log.e("HHOVideoTranscoder", "probeVideoInfo failed: ${e.message}")
        } finally {
            // The extractor is released on every path, including when probing throws.
            mediaExtractor.release()
        }

        // This covers an input with no video track as well as any exception during probing.
        if (videoInfo == null) {
            result.error("NO_VIDEO_TRACK", "No video track found in input", null)
            return
        }

        android.util.Log.d("HHOVideoTranscoder", "exportVideoWithMedia3: ${videoInfo.encodedWidth}x${videoInfo.encodedHeight} rotation=${videoInfo.rotationDegrees} display=${videoInfo.displayWidth}x${videoInfo.displayHeight}")

        // 5. 构建 MediaItem
        val mediaItem = MediaItem.fromUri(Uri.fromFile(inputFile))
        val editedMediaItemBuilder = EditedMediaItem.Builder(mediaItem)

        // 6. 如果 burnConfig 非空且 enable=true，配置 OverlayEffect
        var burnOverlay: PetDetectBitmapOverlay? = null
        // The overlay is built only when enable is exactly true; any other value or a missing
        // config skips it.
        val enableBurn = burnConfig?.get("enable") as? Boolean
        if (enableBurn == true) {
            @Suppress("UNCHECKED_CAST")
            val segmentsList = burnConfig?.get("segments") as? List<Map<String, Any?>>
            if (segmentsList != null && segmentsList.isNotEmpty()) {
                // Parse and sort segments by startMs
                val burnSegments = buildList {
                    for (segMap in segmentsList) {
                        // A segment is dropped when its start or end cannot be parsed, when it
                        // does not end after it starts, or when it has no usable target.
                        val startMs = BurnInDataParser.parseLong(segMap["startMs"]) ?: continue
                        val endMs = BurnInDataParser.parseLong(segMap["endMs"]) ?: continue
                        if (endMs <= startMs) continue
                        val lineWidth = BurnInDataParser.parseFloat(segMap["lineWidth"]) ?: 3.0f
                        val boxColorHex = segMap["boxColor"] as? String ?: "#FF800E"
                        // A six-digit color gets full alpha, so "#00FF00" becomes "#FF00FF00";
                        // other strings go straight to parseColor, and anything it rejects falls
                        // back to the default ARGB value.
                        val boxColorValue = try {
                            val clean = boxColorHex.trim()
                            if (clean.matches(Regex("^#[0-9a-fA-F]{6}$"))) {
                                // expand to AARRGGBB with full alpha
                                android.graphics.Color.parseColor("#FF" + clean.substring(1))
                            } else {
                                android.graphics.Color.parseColor(clean)
                            }
                        } catch (_: Exception) {
                            0xFFFF800E.toInt()
                        }
                        // A segment whose targets entry is not a list is skipped, and so is any
                        // target that is not a map or lacks a parseable x, y, w or h.
                        val targetsList = segMap["targets"] as? List<*> ?: continue
                        val targets = buildList {
                            for (targetMap in targetsList) {
                                @Suppress("UNCHECKED_CAST")
                                val t = targetMap as? Map<String, Any?> ?: continue
                                val x = BurnInDataParser.parseFloat(t["x"]) ?: continue
                                val y = BurnInDataParser.parseFloat(t["y"]) ?: continue
                                val w = BurnInDataParser.parseFloat(t["w"]) ?: continue
                                val h = BurnInDataParser.parseFloat(t["h"]) ?: continue
                                // Targets with a width or height of 1 or less are dropped.
                                if (w <= 1f || h <= 1f) continue
                                add(BurnTarget(x = x, y = y, w = w, h = h))
                            }
                        }
                        if (targets.isNotEmpty()) {
                            add(
                                BurnSegment(
                                    startMs = startMs,
                                    endMs = endMs,
                                    lineWidth = lineWidth.coerceAtLeast(1f),
                                    colorArgb = boxColorValue,
                                    targets = ArrayList(targets),
                                ),
                            )
                        }
                    }
                }.let { segments ->
                    if (segments.size <= 1) segments
                    else segments.toMutableList().also {
                        // The stable sort keeps segments with equal startMs in input order; lists
                        // with zero or one segment are returned unchanged.
                        it.sortBy { segment -> segment.startMs }
                    }
                }
                if (burnSegments.isNotEmpty()) {
                    // The overlay receives both encoded and display sizes plus the normalized
                    // rotation, so box coordinates can be mapped onto the frame it draws on.
                    val geometry = FrameGeometry(
                        encodedWidth = videoInfo.encodedWidth,
                        encodedHeight = videoInfo.encodedHeight,
                        displayWidth = videoInfo.displayWidth,
                        displayHeight = videoInfo.displayHeight,
                        rotationDegrees = videoInfo.rotationDegrees,
                    )
                    val newOverlay = PetDetectBitmapOverlay(burnSegments, geometry)
                    burnOverlay = newOverlay
                    val overlayEffect = OverlayEffect(listOf(newOverlay))
                    // The overlay goes into the video effects list, with no audio processors.
                    editedMediaItemBuilder.setEffects(
                        androidx.media3.transformer.Effects(emptyList(), listOf(overlayEffect))
                    )
                    android.util.Log.d("HHOVideoTranscoder", "Burn overlay configured with ${burnSegments.size} segments")
                }
            }
        }

        val editedMediaItem = editedMediaItemBuilder.build()

        // 8. 取消上一次导出，设置 Transformer，输出 H264
        if (activeExportId != 0) {
            cancelledIds.add(activeExportId)
        }
        transformer?.cancel()
        // Answering the previous call here goes through its own completeExport, which releases its
        // overlay and clears its transformer, timeout and active ID before the new ID is assigned.
        cancelActiveExport?.invoke()
        cancelActiveExport = null
        // Whatever overlay is still held is released and replaced by this export's overlay, which
        // may be null when burn-in is off.
        this.overlay?.release()
        this.overlay = burnOverlay
        cancelTimeout()
        // IDs start at 1 and keep increasing, so 0 can mean idle; any leftover entries for the new
        // ID are removed from both sets.
        val exportId = ++exportCounter
        activeExportId = exportId
        cancelledIds.remove(exportId)
        timedOutIds.remove(exportId)

        // released guards the overlay teardown and completed guards the single reply; both are
        // shared by the cancel closure, the listener, the timeout task and the start failure path.
        val released = AtomicBoolean(false)
        // Wrapped in AtomicBoolean to guarantee exactly one completion result fires
        val completed = AtomicBoolean(false)
        // The closure captures this export's ID, overlay and result, so a later cancelExport
        // answers this call and no other.
        cancelActiveExport = {
            completeExport(
                completed = completed,
                plugin = this@HHOVideoTranscoderPlugin,
                exportId = exportId,
                released = released,
                overlay = burnOverlay,
                result = result,
                errorCode = "CANCELLED",
                errorMessage = "Export cancelled",
                errorDetails = null
            )
        }

        // 9. Timeout protection — 30s–5min based on estimated export duration
        val durationUs = videoInfo.durationUs
        // A 2 s clip rises to the 10 s floor and gives 30 s; a 60 s clip gives 180 s; a 200 s clip
        // gives 600 s, which is clamped to 300 s; an unknown duration uses 30 s.
        val estimatedTimeoutMs = if (durationUs > 0) {
            (durationUs / 1000L).coerceAtLeast(DURATION_MIN_MS) * TIMEOUT_MULTIPLIER
        } else {
            TIMEOUT_MIN_MS
        }.coerceIn(TIMEOUT_MIN_MS, TIMEOUT_MAX_MS)

        // Both transcodeHEVCtoH264 and exportVideoWithMedia3 produce H.264 video.
        val transformerBuilder = Transformer.Builder(context)
            .setVideoMimeType("video/avc")

        val listener = object : Transformer.Listener {
            override fun onCompleted(composition: Composition, exportResult: ExportResult) {
                // Skip if this export was cancelled or timed out
                if (timedOutIds.contains(exportId) || cancelledIds.contains(exportId)) {
                    releaseExport(this@HHOVideoTranscoderPlugin, exportId, released, burnOverlay)
                    return
                }
                // Duration is wall-clock time from the start of startExport, so it includes the
                // probe and setup, and the file size is 0 if the output is missing.
                val durationMs = System.currentTimeMillis() - startTime
                val fileSize = if (outputFile.exists()) outputFile.length() else 0L
                android.util.Log.d("HHOVideoTranscoder", "Export completed: ${durationMs}ms, $fileSize bytes")
                val resultMap = mapOf(
                    "success" to true,
                    "outputPath" to outputPath,
                    "engine" to "media3",
                    "durationMs" to durationMs,
                    "fileSize" to fileSize
                )
                // Deliver the result exactly once
                if (completed.compareAndSet(false, true)) {
                    releaseExport(this@HHOVideoTranscoderPlugin, exportId, released, burnOverlay)
                    // The reply is skipped when the engine has detached, but the shared state is
                    // still released.
                    if (!engineDetached) {
                        handler.post {
                            if (!engineDetached) {
                                // A plain transcode replies with the output path string, while a
                                // Media3 export replies with the result map.
                                if (isTranscode) result.success(outputPath) else result.success(resultMap)
                            }
                        }
                    }
                }
            }

            // A recorded timeout takes priority over a recorded cancellation, and both take
            // priority over the mapping of Media3 error codes; unmapped codes become
            // EXPORT_FAILED.
            override fun onError(composition: Composition, exportResult: ExportResult, exportException: ExportException) {
                // A timed-out export reports TIMEOUT, a cancelled one CANCELLED
                val errorCode = if (timedOutIds.contains(exportId)) {
                    "TIMEOUT"
                } else if (cancelledIds.contains(exportId)) {
                    // Cancelled — distinct from timeout
                    "CANCELLED"
                } else when (exportException.errorCode) {
                    ExportException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED -> "UNSUPPORTED_FORMAT"
                    ExportException.ERROR_CODE_ENCODING_FORMAT_UNSUPPORTED -> "UNSUPPORTED_FORMAT"
                    ExportException.ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED -> "GL_EFFECT_ERROR"
                    ExportException.ERROR_CODE_MUXING_TIMEOUT -> "TIMEOUT"
                    ExportException.ERROR_CODE_IO_UNSPECIFIED -> "IO_ERROR"
                    ExportException.ERROR_CODE_IO_FILE_NOT_FOUND -> "IO_ERROR"
                    ExportException.ERROR_CODE_IO_NO_PERMISSION -> "IO_ERROR"
                    ExportException.ERROR_CODE_DECODER_INIT_FAILED -> "CODEC_INIT_FAILED"
                    ExportException.ERROR_CODE_ENCODER_INIT_FAILED -> "CODEC_INIT_FAILED"
                    else -> "EXPORT_FAILED"
                }
                android.util.Log.e("HHOVideoTranscoder", "Export failed: ${errorCode} - ${exportException.message}")
                // use completeExport to ensure no double error callback
                completeExport(
                    completed = completed,
                    plugin = this@HHOVideoTranscoderPlugin,
                    exportId = exportId,
                    released = released,
                    overlay = burnOverlay,
                    result = result,
                    errorCode = errorCode,
                    errorMessage = exportException.message ?: "Export failed",
                    errorDetails = mapOf(
                        "exportErrorCode" to exportException.errorCode,
                        "stackTrace" to exportException.stackTraceToString()
                    )
                )
            }
        }

        // The listener is registered before the build, so every callback of this transformer goes
        // to this export's closures.
        transformer = transformerBuilder.addListener(listener).build()

        // Schedule timeout — if export hasn't completed in estimatedTimeoutMs,
        // force-release resources and report failure.
        val task = ExportTimeoutTask(
            this,
            exportId,
            estimatedTimeoutMs,
            completed,
            released,
            burnOverlay,
            result
        )
        timeoutTask = task
        // The task is kept in timeoutTask so that cancelTimeout, releaseExport and
        // onDetachedFromEngine can remove it before it runs.
        handler.postDelayed(task, estimatedTimeoutMs)

        // 10. 启动转码
        try {
            // A start that throws is answered with EXPORT_FAILED through completeExport, which
            // also removes the timeout and the overlay; a failure that occurs after a successful
            // start arrives through onError instead.
            transformer?.start(editedMediaItem, outputPath)
            android.util.Log.d("HHOVideoTranscoder", "Transformer started")
        } catch (e: Exception) {
            android.util.Log.e("HHOVideoTranscoder", "Failed to start transformer: ${e.message}")
            // use completeExport to ensure no double error callback
            completeExport(
                completed = completed,
                plugin = this@HHOVideoTranscoderPlugin,
                exportId = exportId,
                released = released,
                overlay = burnOverlay,
                result = result,
                errorCode = "EXPORT_FAILED",
                errorMessage = "Failed to start transformer: ${e.message}",
                errorDetails = null
            )
        }
    }

    /** 视频信息容器 */
    data class VideoInfo(
        val encodedWidth: Int,
        val encodedHeight: Int,
        val displayWidth: Int,
        val displayHeight: Int,
        val rotationDegrees: Int,
        val frameRate: Int,
        val durationUs: Long,
        val hasAudioTrack: Boolean,
    )

    /** 芯片信息 */
    data class ChipsetInfo(
        val name: String,
        val generation: Int,
        val estimatedYear: Int,
    )
}
