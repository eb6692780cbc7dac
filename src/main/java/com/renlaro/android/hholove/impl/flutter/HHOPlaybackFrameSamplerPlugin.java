/*
 * Serves a Flutter method channel that reports local inference support, preloads the detection
 * model and drives frame sampling from a video source. Sampling, stopping and inference requests
 * run on one single-thread executor, so these calls do codec work one at a time, and the release
 * queued on detach comes after them. The extractor and decoder are shared fields guarded by lock:
 * releaseCodec tears them down, and seekTo moves the extractor to a sync frame at or before a
 * position. decodeFrameAt then decodes forward to the first frame at or past that position and
 * returns it as NV21 bytes. rotateNv21, toDetectionValues and buildResultMap are static helpers
 * that shape frames and results.
 */
package com.renlaro.android.hholove.impl.flutter;

import android.content.Context;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.Utils;
import com.elvishew.xlog.XLog;
import com.renlaro.android.hholove.bridge.PreloadResultRunnable;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HHOPlaybackFrameSamplerPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private static final String METHOD_CHANNEL = "com.renlaro.playbackFrameSampler";

    public MethodChannel channel;
    public Context appContext;
    /**
     * Single worker thread; onMethodCall queues startSampling, stopSampling and inferAtTime here,
     * so they never overlap.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(2));
    /**
     * Posts work to the main thread, where Flutter expects channel results to be delivered.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards extractor, decoder and the reset of the fields below them; decodeFrameAt holds it
     * only long enough to take local references.
     */
    public final Object lock = new Object();

    public MediaExtractor extractor;
    public MediaCodec decoder;
    public HHOCatDetector detector;

    /**
     * Presentation time in milliseconds of the most recently released decoder output, or the
     * target of the last seek.
     */
    public long lastFrameTimeMs;
    public int minFrameTimeMs;
    /**
     * Set once the end-of-stream flag has been queued to the decoder; input feeding then stops
     * until a seek or release clears it.
     */
    public boolean inputEnded;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        appContext = binding.getApplicationContext();
        channel = new MethodChannel(binding.getBinaryMessenger(), METHOD_CHANNEL, StandardMethodCodec.INSTANCE, null);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        HHOPlaybackFrameSamplerPlugin self = this;
        if (self.channel != null) {
            self.channel.setMethodCallHandler(null);
            self.channel = null;
        }
        // Release is queued rather than run here so it follows any sampling task already waiting;
        // shutdown still lets queued tasks finish but refuses new ones.
        self.executor.execute(self::releaseCodec);
        self.executor.shutdown();
        self.appContext = null;
        self.detector = null;
    }

    public void ensureDetector() {
        if (detector == null) {
            // Falls back to the application-wide context when the plugin is not attached; if
            // neither exists the detector stays null.
            Context ctx = appContext != null ? appContext : Utils.getApp();
            if (ctx != null) {
                detector = HHOCatDetector.getInstance(ctx);
                // Same thresholds as preloadModel, so both paths configure the shared detector
                // alike.
                detector.scoreThreshold = 0.6f;
                detector.iouThreshold = 0.3f;
                detector.preloadAsync();
            }
        }
    }

    public void releaseCodec() {
        // The decoder is stopped before it is released. Each release step swallows its own
        // failure, so one broken object cannot leave the other unreleased or the fields below
        // unreset.
        synchronized (lock) {
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (Throwable ignored) {
                }
                try {
                    decoder.release();
                } catch (Throwable ignored) {
                }
                decoder = null;
            }
            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Throwable ignored) {
                }
                extractor = null;
            }
            lastFrameTimeMs = 0;
            minFrameTimeMs = 0;
            inputEnded = false;
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "isLocalInferenceSupported": {
                result.success(true);
                break;
            }
            case "preloadModel": {
                Context ctx = appContext != null ? appContext : Utils.getApp();
                if (ctx == null) {
                    // Answered through mainHandler, not directly, so the result is delivered on
                    // the main thread.
                    mainHandler.post(() -> result.success(false));
                    return;
                }
                HHOCatDetector det = HHOCatDetector.getInstance(ctx);
                det.scoreThreshold = 0.6f;
                det.iouThreshold = 0.3f;
                // The detector may call back on its worker thread, so each answer is re-posted to
                // the main handler before it reaches Flutter.
                HHOCatDetector.PreloadCallback callbackDispatcher = (message, success) -> mainHandler.post(new PreloadResultRunnable(result, message, success));
                // Runs on the detector's own executor, not this plugin's, so preloading does not
                // wait behind sampling work.
                det.executor.execute(new androidx.browser.trusted.CatDetectionTask(24, det, callbackDispatcher));
                break;
            }
            case "startSampling": {
                String videoUrl = call.argument("videoUrl");
                if (videoUrl == null || videoUrl.trim().isEmpty()) {
                    result.error("INVALID_ARGS", "videoUrl is required", null);
                    return;
                }
                // Blank input was rejected above, and leading or trailing spaces are stripped
                // before the URL reaches the sampling task.
                String url = videoUrl.trim();
                executor.execute(new PlaybackSamplingTask(this, url, result));
                break;
            }
            case "stopSampling": {
                executor.execute(new androidx.browser.trusted.CatDetectionTask(26, this, result));
                break;
            }
            case "inferAtTime": {
                Number posNum = call.argument("positionMs");
                if (posNum == null) {
                    result.error("INVALID_ARGS", "positionMs is required", null);
                    return;
                }
                // Any numeric type from Flutter is accepted and truncated to int; negative
                // positions are clamped, so -200 becomes 0.
                int positionMs = Math.max(posNum.intValue(), 0);
                executor.execute(new PlaybackInferenceRunnable(this, result, positionMs));
                break;
            }
            default:
                // Unknown method names still get a reply, so the Flutter call does not wait
                // forever.
                result.notImplemented();
        }
    }

    public void seekTo(int positionMs, String reason) {
        synchronized (lock) {
            if (extractor == null || decoder == null) return;
            // The extractor takes microseconds, so 1500 ms becomes 1,500,000.
            // SEEK_TO_PREVIOUS_SYNC lands on the sync frame at or before that time, which is why
            // decodeFrameAt skips earlier output.
            extractor.seekTo((long) positionMs * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // Flushing discards buffers queued before the seek, so stale frames from the old
            // position are not returned.
            decoder.flush();
            // Clearing this lets decodeFrameAt resume feeding input after a seek that follows end
            // of stream.
            inputEnded = false;
            lastFrameTimeMs = positionMs;
        }
        XLog.d("[PlaybackSampler] seek to " + positionMs + "ms reason=" + reason);
    }

    public DecodedFrame decodeFrameAt(int positionMs) {
        MediaExtractor ext;
        MediaCodec dec;
        long startTime = SystemClock.elapsedRealtime();
        // Each dequeue waits up to 10 ms, and the whole decode gives up after 300 ms of elapsed
        // time and returns null.
        long timeoutUs = 10_000L;
        long maxWaitMs = 300L;

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        synchronized (lock) {
            // Local copies taken under the lock let decoding proceed without holding it; with no
            // open source the method returns null.
            ext = extractor;
            dec = decoder;
        }
        if (ext == null || dec == null) return null;

        while (SystemClock.elapsedRealtime() - startTime < maxWaitMs) {
            // While input remains, one compressed sample is fed per loop pass; at the end of the
            // source an empty buffer flagged end-of-stream is queued instead.
            if (!inputEnded) {
                int inputIdx = dec.dequeueInputBuffer(timeoutUs);
                if (inputIdx >= 0) {
                    ByteBuffer inputBuf = dec.getInputBuffer(inputIdx);
                    int sampleSize = ext.readSampleData(inputBuf, 0);
                    if (sampleSize < 0) {
                        dec.queueInputBuffer(inputIdx, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputEnded = true;
                    } else {
                        long pts = ext.getSampleTime();
                        dec.queueInputBuffer(inputIdx, 0, sampleSize, pts, 0);
                        ext.advance();
                    }
                }
            }

            int outputIdx = dec.dequeueOutputBuffer(info, timeoutUs);
            if (outputIdx >= 0) {
                // The output time is the pts queued with the input sample, converted from
                // microseconds to milliseconds.
                long outPtsMs = info.presentationTimeUs / 1000L;
                boolean isEos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;

                // Skip frames before the requested position
                if (outPtsMs < positionMs && !isEos) {
                    dec.releaseOutputBuffer(outputIdx, false);
                    lastFrameTimeMs = outPtsMs;
                    continue;
                }

                // An end-of-stream buffer is not skipped, so if it carries an image that image is
                // returned even when it is earlier than positionMs.
                Image image = dec.getOutputImage(outputIdx);
                if (image != null) {
                    int w = image.getWidth();
                    int h = image.getHeight();
                    // NV21 needs one luma byte per pixel plus half that again for interleaved
                    // chroma; 640x480 gives 307200 + 153600 = 460800 bytes.
                    byte[] nv21 = new byte[w * h + w * h / 2];

                    Image.Plane yPlane = image.getPlanes()[0];
                    Image.Plane uPlane = image.getPlanes()[1];
                    Image.Plane vPlane = image.getPlanes()[2];

                    ByteBuffer yBuf = yPlane.getBuffer();
                    int yRowStride = yPlane.getRowStride();
                    // When rows are packed, the Y plane is copied in one call; otherwise each row
                    // starts at row times the stride and only its first w bytes are taken,
                    // dropping the padding.
                    if (yRowStride == w) {
                        yBuf.position(0);
                        yBuf.get(nv21, 0, Math.min(yBuf.remaining(), w * h));
                    } else {
                        for (int row = 0; row < h; row++) {
                            yBuf.position(row * yRowStride);
                            yBuf.get(nv21, row * w, Math.min(w, yBuf.remaining()));
                        }
                    }

                    ByteBuffer uBuf = uPlane.getBuffer();
                    ByteBuffer vBuf = vPlane.getBuffer();
                    int uPixelStride = uPlane.getPixelStride();
                    int uRowStride = uPlane.getRowStride();
                    int vRowStride = vPlane.getRowStride();
                    int halfW = w / 2;
                    int halfH = h / 2;

                    // Interleave chroma as V,U after the Y plane (NV21)
                    int yOffset = w * h;
                    for (int row = 0; row < halfH; row++) {
                        int vOffRow = row * vRowStride;
                        int uOffRow = row * uRowStride;
                        // Each output chroma row is w bytes long, holding halfW pairs of V then U
                        // taken from the same column of the half-resolution planes.
                        int outOff = yOffset + row * w;
                        for (int col = 0; col < halfW; col++) {
                            int idx = col * uPixelStride;
                            nv21[outOff + col * 2] = vBuf.get(vOffRow + idx);
                            nv21[outOff + col * 2 + 1] = uBuf.get(uOffRow + idx);
                        }
                    }

                    DecodedFrame frame = new DecodedFrame(nv21, image.getWidth(), image.getHeight(), outPtsMs);
                    // The frame already holds its own copy of the bytes, so the image is closed
                    // and its buffer handed back to the codec.
                    image.close();
                    dec.releaseOutputBuffer(outputIdx, false);
                    lastFrameTimeMs = outPtsMs;
                    return frame;
                }
                // This buffer had no image; it is released, and at end of stream decoding stops
                // with null.
                dec.releaseOutputBuffer(outputIdx, false);
                lastFrameTimeMs = outPtsMs;
                if (isEos) return null;
            } else if (outputIdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = dec.getOutputFormat();
                if (newFormat.containsKey(MediaFormat.KEY_WIDTH)) {
                    synchronized (lock) {
                        int w = newFormat.getInteger(MediaFormat.KEY_WIDTH);
                        int h = newFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    }
                }
            }
        }
        return null;
    }

    // Rotates an NV21 frame clockwise by 0/90/180/270 degrees; returns null for other angles
    public static byte[] rotateNv21(int width, int height, int rotationDegrees, byte[] nv21) {
        // Brings any angle into 0..359, so -90 becomes 270 and 450 becomes 90; 0 returns the input
        // array itself, not a copy.
        int normalized = ((rotationDegrees % 360) + 360) % 360;
        if (normalized == 0) return nv21;
        if (normalized != 90 && normalized != 180 && normalized != 270) {
            return null;
        }
        // The chroma loops step two columns at a time over height/2 rows, keeping each V,U pair
        // together. Example: a 4x2 frame has frameSize 8 and 12 bytes in all.
        int frameSize = width * height;
        byte[] out = new byte[nv21.length];
        int pos = 0;
        if (normalized == 90) {
            // The output is written row by row for the rotated image, which is height wide and
            // width tall: each source column, read bottom to top, becomes one output row.
            for (int x = 0; x < width; x++) {
                for (int y = height - 1; y >= 0; y--) {
                    out[pos++] = nv21[y * width + x];
                }
            }
            for (int x = 0; x < width; x += 2) {
                for (int y = (height / 2) - 1; y >= 0; y--) {
                    int srcPos = frameSize + y * width + x;
                    out[pos++] = nv21[srcPos];
                    out[pos++] = nv21[srcPos + 1];
                }
            }
        } else if (normalized == 180) {
            // Reading the source backwards reverses both rows and columns.
            for (int y = height - 1; y >= 0; y--) {
                for (int x = width - 1; x >= 0; x--) {
                    out[pos++] = nv21[y * width + x];
                }
            }
            for (int y = (height / 2) - 1; y >= 0; y--) {
                for (int x = width - 2; x >= 0; x -= 2) {
                    int srcPos = frameSize + y * width + x;
                    out[pos++] = nv21[srcPos];
                    out[pos++] = nv21[srcPos + 1];
                }
            }
        } else {
            // For 270 degrees each source column, starting from the rightmost, is read top to
            // bottom into one output row.
            for (int x = width - 1; x >= 0; x--) {
                for (int y = 0; y < height; y++) {
                    out[pos++] = nv21[y * width + x];
                }
            }
            for (int x = width - 2; x >= 0; x -= 2) {
                for (int y = 0; y < height / 2; y++) {
                    int srcPos = frameSize + y * width + x;
                    out[pos++] = nv21[srcPos];
                    out[pos++] = nv21[srcPos + 1];
                }
            }
        }
        return out;
    }

    // [classId, confidence percent, x, y, width, height]
    public static ArrayList toDetectionValues(HHODetectionResult detection) {
        ArrayList values = new ArrayList<Integer>(6);
        String clsName = detection.className;
        int clsId = 0;
        if (clsName != null) {
            // Names are trimmed and compared case-insensitively; cat, dog and person map to 1, 2
            // and 3, and any other or null name gives 0.
            String lower = clsName.trim().toLowerCase(Locale.US);
            if ("cat".equals(lower)) clsId = 1;
            else if ("dog".equals(lower)) clsId = 2;
            else if ("person".equals(lower)) clsId = 3;
        }
        values.add(clsId);
        // Confidence becomes a whole percent and box values are rounded: 0.874 gives 87 and an x
        // of 12.6 gives 13.
        values.add(Math.round(detection.confidence * 100f));
        values.add(Math.round(detection.x));
        values.add(Math.round(detection.y));
        values.add(Math.round(detection.width));
        values.add(Math.round(detection.height));
        return values;
    }

    public static HashMap buildResultMap(int t, String e, long ns, long xe, long ne, long nr) {
        HashMap map = new HashMap();
        androidx.media3.common.t.putInts(t, map, "t", 0, "ok");
        // A null e is stored as "unknown"; the four long values go in under their own parameter
        // names.
        map.put("e", e != null ? e : "unknown");
        map.put("ns", ns);
        map.put("xe", xe);
        map.put("ne", ne);
        map.put("nr", nr);
        return map;
    }

    /**
     * A decoded frame: NV21 bytes, their width and height, and the presentation time in
     * milliseconds.
     */
    public static class DecodedFrame {
        public final byte[] data;
        public final int width, height;
        public final long timestampMs;

        public DecodedFrame(byte[] data, int width, int height, long timestampMs) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.timestampMs = timestampMs;
        }
    }
}
