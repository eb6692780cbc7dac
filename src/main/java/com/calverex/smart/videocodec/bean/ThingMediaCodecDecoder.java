/*
 * Wraps an Android MediaCodec video decoder for a native caller, which passes a long handle that
 * is handed back with every decoded frame. initDecoder scans the codec list, picks a decoder,
 * configures it with the sps/pps data as codec-specific data, starts it and starts a polling
 * thread. decode and decode0 copy compressed frames into codec input buffers, first queuing the
 * parameter sets as a codec-config buffer on I-frames. getOutputFrame drains one output buffer and
 * hands it, with its layout, to the native onReceivedDecodeBuffer; the polling thread calls it
 * about every 10 ms, and decode0 also calls it inline. deInitDecoder stops that thread before
 * releasing the codec, since both use the shared decoder field.
 */
package com.calverex.smart.videocodec.bean;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import androidx.annotation.Keep;
import androidx.annotation.RequiresApi;

import com.calverex.smart.avlogger.toolkit.ToolKit;

import java.nio.ByteBuffer;
import java.util.Arrays;

@Keep
public class ThingMediaCodecDecoder {
    private static String TAG = "ThingMediaCodecDecoder";
    /**
     * Opaque handle from the native side; it is never read here except to pass back as native_ctx
     * with each decoded frame.
     */
    private final long nativeDecoder;
    /**
     * Null until initDecoder succeeds and again after deInitDecoder; read by the caller's thread
     * and by VideoDecodeThread. Calling decode or decode0 while it is null throws inside their
     * try, so they return -1.
     */
    private MediaCodec decoder = null;
    ByteBuffer decoderInputBuffers = null;
    ByteBuffer[] decoderOutputBuffers = null;
    /**
     * Set by initDecoder; decode and decode0 compare it with the HEVC type to choose how parameter
     * sets are queued on an I-frame.
     */
    private String mimeType;
    /**
     * Created and started at the end of initDecoder; joined and cleared by deInitDecoder.
     */
    private VideoDecodeThread videoDecodeThread = null;

    public ThingMediaCodecDecoder(long nativeDecoder) {
        this.nativeDecoder = nativeDecoder;
    }

    /**
     * Returns 0 when an output buffer index was dequeued, even if its buffer came back null, and
     * -1 for any negative index, such as a timeout or a format or buffer change notice. The index
     * is released in finally without rendering, so the codec gets the buffer back even when a
     * format read or the native callback throws; that exception then reaches the caller.
     */
    @SuppressLint("WrongConstant")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private int getOutputFrame(long timestamp) {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        // The timeout is in microseconds, so each call waits at most 10 ms for a decoded frame.
        int outputIndex = decoder.dequeueOutputBuffer(bufferInfo, 10000);

        if (outputIndex >= 0) {
            try {
                // The output format is read for every frame, so a mid-stream format change is
                // picked up. getInteger throws if a key such as crop-top is absent, and the frame
                // is then dropped by the finally below. Width and height are read but not
                // forwarded.
                MediaFormat mediaFormat = decoder.getOutputFormat();
                int width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                int height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
                int stride = mediaFormat.getInteger(MediaFormat.KEY_STRIDE);
                int slice_height = mediaFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
                int color_format = mediaFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                int crop_top = mediaFormat.getInteger("crop-top");
                int crop_bottom = mediaFormat.getInteger("crop-bottom");
                int crop_left = mediaFormat.getInteger("crop-left");
                int crop_right = mediaFormat.getInteger("crop-right");

                // Only bufferInfo.offset is forwarded with the buffer; the native side locates the
                // planes from stride, slice height and the crop rectangle.
                ByteBuffer outputBuffer = decoder.getOutputBuffer(outputIndex);
                if (outputBuffer != null) {
                    this.onReceivedDecodeBuffer(outputBuffer, bufferInfo.offset,
                            color_format,
                            crop_top, crop_bottom, crop_left,
                            crop_right, stride,
                            slice_height, timestamp, nativeDecoder);
                } else {
                    ToolKit.L().i(TAG, "getOutputFrame failed outputBuffer is null..");
                }
            } finally {
                decoder.releaseOutputBuffer(outputIndex, false);
            }
            return 0;
        }

        return -1;
    }

    /**
     * Native receiver for each decoded frame. stride and slice_height describe the padded plane
     * layout, the crop values the visible region, and native_ctx carries nativeDecoder back to the
     * native side.
     */
    public native void onReceivedDecodeBuffer(ByteBuffer buffer, int offset, int color_format, int crop_top, int crop_bottom, int crop_left, int crop_right, int stride, int slice_height, long timestamp, long native_ctx);

    /**
     * Returns true as soon as one decoder for the type (compared ignoring case) passes the name
     * filter and has upper width and height limits at least the requested size. For example, a
     * decoder with upper limits 4096x2304 accepts a request for 1920x1080. No match, or any
     * exception, gives false.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean isFrameSizeSupported(final int width, final int height, final String mime_type) {
        try {
            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (codecInfo.isEncoder()) {
                    continue;
                }
                String[] types = codecInfo.getSupportedTypes();
                for (String type : types) {
                    if (type.equalsIgnoreCase(mime_type)) {
                        MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(mime_type);
                        MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();

                        // Skips decoders whose names contain OMX.google (unless Build.HARDWARE
                        // equals mt6873), OMX.ffmpeg, both OMX.SEC and .sw., c2.android. or
                        // c2.qti. The same filter appears in GetSupportedVideoDecoderName and
                        // isLowLatencySupport; changing one copy alone makes them judge different
                        // decoders.
                        if ((!codecInfo.getName().contains("OMX.google") || Build.HARDWARE.equals("mt6873")) &&
                                !codecInfo.getName().contains("OMX.ffmpeg") &&
                                !(codecInfo.getName().contains("OMX.SEC") && codecInfo.getName().contains(".sw.")) &&
                                !codecInfo.getName().contains("c2.android.") && !codecInfo.getName().contains("c2.qti.")) {

                            int supported_width = videoCapabilities.getSupportedWidths().getUpper();
                            int supported_height = videoCapabilities.getSupportedHeights().getUpper();

                            ToolKit.L().i(TAG, "video decoder info :decoder=\""
                                    + codecInfo.getName() + "\""
                                    + " supported-width="
                                    + supported_width
                                    + " supported-height="
                                    + supported_height
                                    + " color-formats="
                                    + Arrays.toString(codecCapabilities.colorFormats));

                            // The two upper limits are compared each on its own; no check is made
                            // that the exact width and height pair is supported.
                            if (videoCapabilities.getSupportedWidths().getUpper() >= width &&
                                    videoCapabilities.getSupportedHeights().getUpper() >= height) {
                                return true;
                            }
                        }
                    }
                }
            }
            ToolKit.L().i(TAG, "ThingMediaCodecDecoder::isFrameSizeSupported picture size is out of limit. width:" + width + "  height:" + height);
            return false;
        } catch (Exception e) {
            ToolKit.L().e(TAG, "ThingMediaCodecDecoder::isFrameSizeSupported error happend. msg:" + e.getMessage());
            return false;
        }
    }


    /**
     * Runs two passes over the codec list. The first only logs every decoder of the type, without
     * the name filter; the second returns the first decoder in list order that passes the filter
     * and the size check. It returns null when nothing fits or on any exception, and initDecoder
     * then falls back to createDecoderByType.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public String GetSupportedVideoDecoderName(final int width, final int height, final String mimeType) {
        try {
            int numCodecs = MediaCodecList.getCodecCount();
            ToolKit.L().i(TAG, "ThingMediaCodecDecoder::GetSupportedVideoDecoderName video codec supported items:" + numCodecs + " mime type:" + mimeType);
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (codecInfo.isEncoder()) {
                    continue;
                }
                String[] types = codecInfo.getSupportedTypes();
                for (String type : types) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(mimeType);
                        MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();

                        int supported_width = videoCapabilities.getSupportedWidths().getUpper();
                        int supported_height = videoCapabilities.getSupportedHeights().getUpper();
                        ToolKit.L().i(TAG, "ThingMediaCodecDecoder::GetSupportedVideoDecoderName codec list: name=\""
                                + codecInfo.getName() + "\""
                                + " supported-width="
                                + supported_width
                                + " supported-height="
                                + supported_height
                                + " color-formats="
                                + Arrays.toString(codecCapabilities.colorFormats));

                    }
                }
            }

            // Selection pass, with the same filter and size rule as isFrameSizeSupported, so the
            // two agree on whether a size fits.
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (codecInfo.isEncoder()) {
                    continue;
                }
                String[] types = codecInfo.getSupportedTypes();
                for (String type : types) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(mimeType);
                        MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();

                        if ((!codecInfo.getName().contains("OMX.google") || Build.HARDWARE.equals("mt6873")) &&
                                !codecInfo.getName().contains("OMX.ffmpeg") &&
                                !(codecInfo.getName().contains("OMX.SEC") && codecInfo.getName().contains(".sw.")) &&
                                !codecInfo.getName().contains("c2.android.") && !codecInfo.getName().contains("c2.qti.")) {

                            int supported_width = videoCapabilities.getSupportedWidths().getUpper();
                            int supported_height = videoCapabilities.getSupportedHeights().getUpper();

                            if (videoCapabilities.getSupportedWidths().getUpper() >= width &&
                                    videoCapabilities.getSupportedHeights().getUpper() >= height) {
                                ToolKit.L().i(TAG, "ThingMediaCodecDecoder::GetSupportedVideoDecoderName decoder=\""
                                        + codecInfo.getName() + "\"" + " selected "
                                        + " supported-width="
                                        + supported_width
                                        + " supported-height="
                                        + supported_height
                                        + " color-formats="
                                        + Arrays.toString(codecCapabilities.colorFormats));

                                return codecInfo.getName();
                            }
                        }
                    }
                }

            }

            ToolKit.L().i(TAG, "ThingMediaCodecDecoder::GetSupportedVideoDecoderName picture size is out of limit...");

            return null;
        } catch (Exception e) {
            ToolKit.L().e(TAG, "ThingMediaCodecDecoder::GetSupportedVideoDecoderName error happend. msg:" + e.getMessage());
            return null;
        }
    }

    /**
     * The thread is joined before release so that getOutputFrame on that thread is no longer using
     * the codec when it is released. Calling this again, or before initDecoder, finds both fields
     * null and just returns 0.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public int deInitDecoder() {
        ToolKit.L().i(TAG, "ThingMediaCodecDecoder::deInitDecoder enter..");

        if (videoDecodeThread != null) {
            videoDecodeThread.joinThread();
            videoDecodeThread = null;
        }

        if (decoder != null) {
            decoder.release();
            decoder = null;
        }

        return 0;
    }

    /**
     * Feeds one compressed frame and does not drain output; the polling thread delivers the
     * decoded frames. It returns 0 once queued, -2 when no input buffer frees up within about a
     * second, and -1 for oversized data or any exception. Every buffer is queued with presentation
     * time 0.
     */
    @SuppressLint("WrongConstant")
    public int decode(byte[] bytes, int is_iframe, byte[] sps, byte[] pps, long timestamp) {
        int inputIndex = -1;

        long start_decode_timestamp = System.currentTimeMillis();
        try {
            do {
                // Each wait lasts up to 5000 microseconds (5 ms). Because elapsed time is checked
                // after each failed wait, the loop gives up after a little more than 1000 ms, at
                // most about 200 waits.
                inputIndex = decoder.dequeueInputBuffer(5000);
                if (inputIndex >= 0) {
                    break;
                }

                if (System.currentTimeMillis() - start_decode_timestamp > 1000) {
                    ToolKit.L().e(TAG, "decode get the input buffer failed.");
                    return -2;
                }

            } while (inputIndex == -1);

            ByteBuffer inputBuffer = decoder.getInputBuffer(inputIndex);

            // On an I-frame the parameter sets go into their own input buffer flagged
            // BUFFER_FLAG_CODEC_CONFIG, and a second input buffer is then fetched for the frame
            // itself. Any type other than HEVC takes the sps-plus-pps branch.
            if (is_iframe == 1) {
                /* H.265 don't care about sps pps...*/
                if (mimeType.equals(MediaFormat.MIMETYPE_VIDEO_HEVC)) {
                    int capacity = inputBuffer.capacity();

                    // Capacity must be strictly greater than the data, so a 1024-byte sps in a
                    // 1024-byte buffer is rejected with -1.
                    if (capacity > sps.length) {
                        inputBuffer.put(sps);
                        // Offset 0 holds because put wrote from the start of a freshly obtained
                        // input buffer.
                        decoder.queueInputBuffer(inputIndex, 0, sps.length, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                    } else {
                        ToolKit.L().e(TAG, "ThingMediaCodecDecoder::decode failed, stream size out of limit iframe==1..");
                        return -1;
                    }
                }
                /* H.264*/
                else {
                    final int sps_size = sps.length;
                    final int pps_size = pps.length;

                    int capacity = inputBuffer.capacity();

                    // For example, a 20-byte sps and an 8-byte pps are written back to back as 28
                    // bytes, which needs a capacity of at least 29.
                    if (capacity > sps_size + pps_size) {
                        inputBuffer.put(sps);
                        inputBuffer.put(pps);
                        decoder.queueInputBuffer(inputIndex, 0, sps_size + pps_size, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                    } else {
                        ToolKit.L().e(TAG, "ThingMediaCodecDecoder::decode failed, stream size out of limit iframe==1..");
                        return -1;
                    }
                }

                /* 等待下一个inputIndex*/
                do {
                    // Unlike the first wait, this loop has no one-second limit. In a do-while,
                    // continue jumps to the condition, so it keeps waiting in 5 ms steps while the
                    // index is -1 and stops on any other value.
                    inputIndex = decoder.dequeueInputBuffer(5000);
                    if (inputIndex < 0 && inputIndex == -1) {
                        continue;
                    }
                    break;
                } while (inputIndex == -1);

                inputBuffer = decoder.getInputBuffer(inputIndex);
            }

            // The frame itself follows the same strict capacity rule and is queued with no flags.
            int capacity = inputBuffer.capacity();
            if (capacity > bytes.length) {
                inputBuffer.put(bytes);
                decoder.queueInputBuffer(inputIndex, 0, bytes.length, 0, 0);
            } else {
                ToolKit.L().i(TAG, "ThingMediaCodecDecoder::decode failed, stream size out of limit..");
                return -1;
            }

            return 0;
        } catch (Exception e) {
            ToolKit.L().e(TAG, "ThingMediaCodecDecoder::decode failed. msg:" + e.getMessage());
            return -1;
        }
    }

    /**
     * Same feeding rules as decode, but it drains output itself with the caller's timestamp. It
     * calls getOutputFrame while waiting for input buffers, after queuing, and before each -1 for
     * oversized data. Its first wait has no time limit, since draining is what lets the codec free
     * input slots. With the polling thread also running, each frame goes to whichever caller
     * dequeues it first, and frames drained by the thread carry timestamp 0.
     */
    @SuppressLint("WrongConstant")
    public int decode0(byte[] bytes, int is_iframe, byte[] sps, byte[] pps, long timestamp) {
        int inputIndex = -1;

        long start_decode_timestamp = System.currentTimeMillis();
        try {
            do {
                inputIndex = decoder.dequeueInputBuffer(5000);
                if (inputIndex >= 0) {
                    break;
                }

                // Pulling a decoded frame out can let the codec consume input, so the next
                // dequeueInputBuffer has a better chance of succeeding.
                getOutputFrame(timestamp);
            } while (inputIndex == -1);


            ByteBuffer inputBuffer = decoder.getInputBuffer(inputIndex);

            if (is_iframe == 1) {
                /* H.265 don't care about sps pps...*/
                if (mimeType.equals(MediaFormat.MIMETYPE_VIDEO_HEVC)) {
                    int capacity = inputBuffer.capacity();

                    if (capacity > sps.length) {
                        inputBuffer.put(sps);
                        decoder.queueInputBuffer(inputIndex, 0, sps.length, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                    } else {
                        ToolKit.L().e(TAG, "ThingMediaCodecDecoder::decode failed, stream size out of limit iframe==1..");
                        getOutputFrame(timestamp);
                        return -1;
                    }
                }
                /* H.264*/
                else {
                    final int sps_size = sps.length;
                    final int pps_size = pps.length;

                    int capacity = inputBuffer.capacity();

                    if (capacity > sps_size + pps_size) {
                        inputBuffer.put(sps);
                        inputBuffer.put(pps);
                        decoder.queueInputBuffer(inputIndex, 0, sps_size + pps_size, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                    } else {
                        ToolKit.L().e(TAG, "ThingMediaCodecDecoder::decode failed, stream size out of limit iframe==1..");

                        getOutputFrame(timestamp);

                        return -1;
                    }
                }

                /* 等待下一个inputIndex*/
                do {
                    inputIndex = decoder.dequeueInputBuffer(5000);
                    // Every failed wait drains one frame, but only -1 repeats the wait; any other
                    // negative index leaves the loop.
                    if (inputIndex < 0) {
                        getOutputFrame(timestamp);

                        if (inputIndex == -1) {
                            continue;
                        }

                    }

                    break;
                } while (inputIndex == -1);

                inputBuffer = decoder.getInputBuffer(inputIndex);
            }

            int capacity = inputBuffer.capacity();
            if (capacity > bytes.length) {
                inputBuffer.put(bytes);
                decoder.queueInputBuffer(inputIndex, 0, bytes.length, 0, 0);
                // Drains at most one frame here, waiting up to 10 ms, so output can lag input by
                // several frames.
                getOutputFrame(timestamp);
            } else {
                ToolKit.L().i(TAG, "ThingMediaCodecDecoder::decode failed, stream size out of limit..");
                getOutputFrame(timestamp);
                return -1;
            }

            return 0;
        } catch (Exception e) {
            ToolKit.L().e(TAG, "======xxx" + e.getMessage());
            return -1;
        }

    }

    /**
     * mimeType is stored before the try, so decode sees it even if configuration later fails. HEVC
     * passes the sps array alone as csd-0, while other types pass sps as csd-0 and pps as csd-1.
     * Returns 0 on success and -1 on any exception.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public int initDecoder(int width, int height, byte[] sps, byte[] pps, String mime_type) {
        ToolKit.L().i(TAG, "ThingMediaCodecDecoder::initDecoder enter width:" + width + " height:" + height + " mime type:" + mime_type);
        this.mimeType = mime_type;
        try {
            MediaFormat videoFormat = MediaFormat.createVideoFormat(mime_type, width,
                    height);

            if (mime_type.equals(MediaFormat.MIMETYPE_VIDEO_HEVC)) {
                videoFormat.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
            } else {
                videoFormat.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
                videoFormat.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
            }

            // Requests semi-planar YUV 4:2:0 output. The native side still receives the actual
            // color_format from the output format of each frame.
            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);

            // Low latency is asked for only when the decoder that isLowLatencySupport judges
            // reports the feature.
            boolean isSupportLowLatency = isLowLatencySupport(width, height, mime_type);
            if (isSupportLowLatency) {
                try {
                    // KEY_LOW_LATENCY is a compile-time String constant inlined into this class,
                    // so the reflective lookup is what keeps the key off platforms whose
                    // MediaFormat does not declare it.
                    MediaFormat.class.getField("KEY_LOW_LATENCY");
                    videoFormat.setInteger(MediaFormat.KEY_LOW_LATENCY, 1);
                } catch (final NoSuchFieldException e) {
                    ToolKit.L().i(TAG, "ThingMediaCodecDecoder::initDecoder low latency not supported.");
                }
            }

            // The decoder is named explicitly so the codec chosen matches the filter and size
            // rules; a null or empty name falls back to the platform default for the type.
            String codec_name = GetSupportedVideoDecoderName(width, height, mime_type);

            if (codec_name == null || codec_name.length() == 0) {
                decoder = MediaCodec.createDecoderByType(mime_type);
                ToolKit.L().i(TAG, "ThingMediaCodecDecoder::initDecoder createDecoderByType");
            } else {
                decoder = MediaCodec.createByCodecName(codec_name);
                ToolKit.L().i(TAG, "ThingMediaCodecDecoder::initDecoder createByCodecName:" + codec_name);
            }

            // No output Surface is given, so decoded frames arrive in ByteBuffers that
            // getOutputFrame reads. Flags 0 configure a decoder rather than an encoder.
            decoder.configure(videoFormat, null, null, 0);
            decoder.start();

            final String xxx = this + "xxx";
            // The thread starts only after start(), because dequeueOutputBuffer needs a running
            // codec. Its name is this object's toString followed by xxx.
            videoDecodeThread = new VideoDecodeThread(xxx);
            videoDecodeThread.startThread();
        } catch (Exception e) {
            ToolKit.L().e(TAG, "ThingMediaCodecDecoder::initDecoder failed! msg:" + e.getMessage());
            return -1;
        }

        ToolKit.L().i(TAG, "ThingMediaCodecDecoder::initDecoder succeeded..");

        return 0;
    }

    /**
     * Uses the same scan, filter and size rule as GetSupportedVideoDecoderName, so the first
     * matching decoder alone decides. Its FEATURE_LowLatency flag is returned even when false,
     * without looking further. No match, or any exception, yields false.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean isLowLatencySupport(final int width, final int height, final String mime_type) {
        boolean isLowLatencySupported = false;
        try {
            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (codecInfo.isEncoder()) {
                    continue;
                }
                String[] types = codecInfo.getSupportedTypes();
                for (String type : types) {
                    if (type.equalsIgnoreCase(mime_type)) {
                        MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(mime_type);
                        MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();

                        if ((!codecInfo.getName().contains("OMX.google") || Build.HARDWARE.equals("mt6873")) &&
                                !codecInfo.getName().contains("OMX.ffmpeg") &&
                                !(codecInfo.getName().contains("OMX.SEC") && codecInfo.getName().contains(".sw.")) &&
                                !codecInfo.getName().contains("c2.android.") && !codecInfo.getName().contains("c2.qti.")) {
                            int supported_width = videoCapabilities.getSupportedWidths().getUpper();
                            int supported_height = videoCapabilities.getSupportedHeights().getUpper();

                            if (videoCapabilities.getSupportedWidths().getUpper() >= width &&
                                    videoCapabilities.getSupportedHeights().getUpper() >= height) {
                                isLowLatencySupported = codecCapabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_LowLatency);
                                ToolKit.L().i(TAG, "ThingMediaCodecDecoder::isLowLatencySupport . result=" + isLowLatencySupported);

                                return isLowLatencySupported;
                            }
                        }
                    }
                }
            }
            return isLowLatencySupported;
        } catch (Exception ignored) {
        }

        return isLowLatencySupported;
    }

    /**
     * Inner, non-static class, so run reads the enclosing instance's decoder field through
     * getOutputFrame.
     */
    @Keep
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public class VideoDecodeThread extends Thread {
        /**
         * Volatile, so a false written by joinThread on another thread is seen by the run loop on
         * its next check.
         */
        private volatile boolean keepAlive = true;

        public VideoDecodeThread(final String name) {
            super(name);
        }

        /**
         * Interrupts during join are swallowed and join is retried, so this returns only once run
         * has ended. One loop pass takes at most about 10 ms in dequeueOutputBuffer plus up to 10
         * ms of sleep.
         */
        public void joinThread() {
            keepAlive = false;
            while (isAlive()) {
                try {
                    join();
                } catch (InterruptedException ignored) {
                }
            }
        }

        @Override
        public void run() {
            long last_timestamp = System.currentTimeMillis();
            int result = 0;

            while (keepAlive) {
                try {
                    // Frames drained here are delivered with timestamp 0.
                    result = getOutputFrame(0);

                    long cur_timestamp = System.currentTimeMillis();

                    // keep roughly 10 ms between polls, measured from the last delivered frame
                    long sleep_ts = 10 - (cur_timestamp - last_timestamp);
                    // For example, a frame delivered at 1000 ms and a poll ending at 1004 ms gives
                    // a 6 ms sleep. While no frames arrive, last_timestamp stays old and sleep_ts
                    // goes negative, so pacing comes only from the 10 ms dequeue timeout.
                    if (sleep_ts > 0) {
                        Thread.sleep(sleep_ts);
                    }

                    // Only a dequeued output frame moves the reference point; timeouts and format
                    // notices leave it unchanged.
                    if (result == 0) {
                        last_timestamp = cur_timestamp;
                    }

                } catch (Exception e) {
                    // Errors, including those raised by the native callback or a missing format
                    // key, are logged and polling continues until keepAlive is cleared.
                    ToolKit.L().e(TAG, "ThingMediaCodecDecoder::run thread error happend msg:" + e.getMessage());
                }
            }
        }

        /**
         * Thread.start may be called only once per instance, so a joined thread cannot be
         * restarted; initDecoder creates a new one each time.
         */
        public void startThread() {
            keepAlive = true;
            this.start();
        }
    }

}
