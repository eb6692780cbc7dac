/*
 * Wraps an Android MediaCodec encoder for H.264 or H.265 video. initialize picks an encoder,
 * configures it for NV12 input at a constant bitrate, starts it and launches a background thread
 * that drains the encoded output. Callers push raw frames through encode, either from their own
 * direct buffer or from an internal direct buffer whose address is cached by native code. The
 * drain thread prepends the stored codec config data to key frames and hands frames to either a
 * Java callback or a native method, depending on which constructor built the instance.
 * deInitialize clears the volatile running flag, joins the thread and only then stops and releases
 * the codec.
 */
package com.calverex.smart.camera.bean;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import androidx.annotation.Keep;

import com.calverex.smart.camera.ThingCameraSDKManager;

import java.nio.ByteBuffer;
import java.util.Arrays;

@Keep
public class ThingVideoEncoderImpl {
    private String TAG = "ThingVideoEncoderJavaImpl";
    /**
     * Timeout in microseconds (100 ms), used both by dequeueInputBuffer in encode and by
     * dequeueOutputBuffer in the drain thread.
     */
    private final static int TIMEOUT_US = 100000;

    /**
     * Negative results of initialize, one per failed step in the order checked: no encoder for the
     * mime type, no NV12 color format, frame larger than the encoder allows, codec not created,
     * and any exception during format setup, creation, configure or start.
     */
    public static final int ENCODER_ERROR_MIME_NOTSUPPORTED = -1;
    public static final int ENCODER_ERROR_COLORFORMAT_NOTSUPPORTED = -2;
    public static final int ENCODER_ERROR_FRAMESIZE_NOTSUPPORTED = -3;
    public static final int ENCODER_ERROR_CREATEENCODER_FAILED = -4;
    public static final int ENCODER_ERROR_CONFIGURE_FAILED = -5;

    /**
     * Set in initialize before the drain thread starts; used for the queued input size and
     * reported to the callback.
     */
    private int frameWidth;

    private int frameHeight;

    private MediaCodec mMediaCodec = null;

    private Thread encodeThread;

    /**
     * Written by the caller's thread in initialize and deInitialize and read by the drain thread
     * on every pass, hence volatile.
     */
    private volatile boolean running;

    /**
     * Zero means Java callback mode; nonzero routes output to onVideoEncodedStreamRecv with this
     * value and makes initialize allocate yuvBuffer.
     */
    private final long nativeEncoder;

    private final EncodedCallback encodedCallback;

    /**
     * Direct buffer of one NV12 frame, allocated only in native mode; its address goes to
     * nativeCacheDirectBufferAddress and encode(long) feeds its contents to the codec.
     */
    private ByteBuffer yuvBuffer = null;

    /**
     * Last codec-config output, written only by the drain thread and copied in front of each key
     * frame.
     */
    private byte[] configBuffer = null;

    /**
     * HEVC and AVC match the codecType argument of initialize, where 0 selects video/avc and any
     * other value selects video/hevc.
     */
    public static final int HEVC = 0x1;

    public static final int AVC = 0x0;

    /**
     * Receives each encoded frame in Java mode: a direct buffer of frame bytes, the configured
     * width and height, 1 for a key frame or 0 otherwise, and System.currentTimeMillis at delivery
     * rather than the frame's presentation time.
     */
    public interface EncodedCallback {
        public void onEncodedFrame(ByteBuffer enc_out_byte_buffer, int enc_out_w, int
                enc_out_h, int is_iframe_for_fphone, long utc_time);
    }

    /**
     * Java mode: nativeEncoder stays zero, so frames go to the callback and initialize allocates
     * no yuvBuffer.
     */
    public ThingVideoEncoderImpl(EncodedCallback callback) {
        encodedCallback = callback;
        nativeEncoder = 0;
    }

    /**
     * Native mode: the callback is null, so frames go to onVideoEncodedStreamRecv with this
     * address, and initialize allocates yuvBuffer.
     */
    public ThingVideoEncoderImpl(long encoderAddr) {
        encodedCallback = null;
        nativeEncoder = encoderAddr;
    }

    /**
     * Builds the drain thread without starting it; initialize starts it only after setting
     * running, the frame size and yuvBuffer.
     */
    private Thread createEncodeThread() {
        Thread encodeThd = new Thread() {
            public void run() {
                // This loop only checks running between dequeues, so stopping takes up to one
                // TIMEOUT_US (100 ms) wait plus the time to deliver one frame. Any exception,
                // including one thrown by a callback, skips that iteration and the loop carries
                // on, except a codec state error raised while no output buffer is held, which
                // ends the loop.
                while (running) {
                    int outputBufferIndex = -1;
                    try {
                        MediaCodec.BufferInfo outBufferInfo = new MediaCodec.BufferInfo();
                        outputBufferIndex = mMediaCodec.dequeueOutputBuffer(outBufferInfo,
                                TIMEOUT_US);

                        // The new output format is read but not used; the index is negative, so no
                        // buffer is released for it.
                        if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            MediaFormat newFormat = mMediaCodec.getOutputFormat();
                        }

                        if (outputBufferIndex >= 0) {
                            ByteBuffer outputBuffer = mMediaCodec.getOutputBuffer
                                    (outputBufferIndex);
                            // Copies the bytes out so the codec buffer can be released;
                            // getOutputBuffer returns a buffer whose position and limit bound the
                            // valid data, so get reads exactly size bytes.
                            byte[] outData = new byte[outBufferInfo.size];
                            outputBuffer.get(outData);
                            byte[] newBuffer = null;
                            // Flags are compared for equality, so only a buffer flagged solely as
                            // config or solely as key frame takes those branches; a config buffer
                            // is stored and not delivered, since newBuffer stays null.
                            if (outBufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                                configBuffer = outData;
                            } else if (outBufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                                // A key frame is delivered as config bytes followed by frame
                                // bytes, e.g. 30 config bytes and a 5000-byte frame give a
                                // 5030-byte buffer.
                                newBuffer = new byte[outBufferInfo.size + configBuffer.length];
                                System.arraycopy(configBuffer, 0, newBuffer, 0, configBuffer
                                        .length);
                                System.arraycopy(outData, 0, newBuffer, configBuffer.length,
                                        outData.length);
                            } else {
                                newBuffer = new byte[outBufferInfo.size];
                                System.arraycopy(outData, 0, newBuffer, 0, outData.length);
                            }
                            // eofFlag marks key frames and becomes the 1 or 0 key-frame argument.
                            boolean eofFlag = false;
                            if (newBuffer != null) {
                                if (outBufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                                    eofFlag = true;
                                }
                                // A fresh direct buffer per frame, so the receiver holds its own
                                // copy after the codec buffer is reused.
                                ByteBuffer buffer = ByteBuffer.allocateDirect(newBuffer.length);
                                buffer.put(newBuffer);
                                // Only one branch applies because each constructor sets either the
                                // callback or a nonzero address, never both.
                                if (encodedCallback != null) {
                                    encodedCallback.onEncodedFrame(buffer, frameWidth, frameHeight,
                                            eofFlag ? 1:0, System.currentTimeMillis());
                                } else if (nativeEncoder != 0) {
                                    onVideoEncodedStreamRecv(buffer, eofFlag ? 1 : 0, System
                                            .currentTimeMillis(), nativeEncoder);
                                }
                            }

                            // Returns the buffer to the codec; output buffers are limited, so
                            // skipping this would stall the encoder.
                            mMediaCodec.releaseOutputBuffer(outputBufferIndex, true);
                        }
                    } catch (Exception e) {
                        // A buffer held when the failure happened is handed back without
                        // rendering, so the codec is not left short of output buffers.
                        if (outputBufferIndex >= 0) {
                            try {
                                mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                            } catch (Exception ignored) {
                            }
                        } else if (e instanceof IllegalStateException) {
                            break;
                        }
                    }
                }
            }
        };
        return encodeThd;
    }

    /*
* 功能：获取说明支持到最大分辨率的编码器
*/
    public String GetSupportedVideoEncoderName(int w, int h, String mimetype) {
        // Makes two passes over MediaCodecList: the first only logs each matching encoder's size
        // range and color formats, and the second picks a name. On brand "google" it returns the
        // first OMX.google encoder for the type without a size check. Elsewhere it skips names
        // containing OMX.google, OMX.ffmpeg, OMX.SEC together with .sw., or c2., and returns the
        // first encoder whose maximum area covers w*h. Returns null if none fits or if any
        // exception occurs.
        try {
            String brandName = Build.BRAND;
            ThingCameraSDKManager.Builder().getILog().i(TAG,
                    "ThingVideoEncoderImpl::GetSupportedVideoDecoderName mobile brand:" + brandName);

            //获取硬件支持的编解码器个数
            int codecSupportedCounts = MediaCodecList.getCodecCount();
            ThingCameraSDKManager.Builder().getILog().i(TAG,
                    "ThingVideoEncoderImpl::GetSupportedVideoDecoderName video codec supported items:" +
                            codecSupportedCounts + " mime type:" + mimetype);
            //打印所有与mime匹配的编码器的能力
            for (int i = 0; i < codecSupportedCounts; i++) {
                MediaCodecInfo codeInfo = MediaCodecList.getCodecInfoAt(i);
                if (codeInfo.isEncoder()) {
                    String[] supportedTypes = codeInfo.getSupportedTypes();

                    for (String supportedType : supportedTypes) {
                        if (supportedType.equalsIgnoreCase(mimetype)) {
                            MediaCodecInfo.CodecCapabilities codecCapabilities = codeInfo.getCapabilitiesForType(mimetype);
                            MediaCodecInfo.VideoCapabilities capabilitiesForType = codecCapabilities.getVideoCapabilities();

                            int maxCodecWidth = capabilitiesForType.getSupportedWidths().getUpper();
                            int maxCodecHeight = capabilitiesForType.getSupportedHeights().getUpper();
                            int minCodecWidth = capabilitiesForType.getSupportedWidths().getLower();
                            int minCodecHeight = capabilitiesForType.getSupportedHeights().getLower();
                            ThingCameraSDKManager.Builder().getILog().i(TAG, "ThingVideoEncoderImpl::GetSupportedVideoDecoderName " +
                                    "codec list: name=\"" + codeInfo.getName() + "\" max size:" + maxCodecWidth + "x" + maxCodecHeight +
                                    " min size: " + minCodecWidth + "x" + minCodecHeight + " color-formats=" +
                                    Arrays.toString(codecCapabilities.colorFormats));
                        }
                    }
                }
            }
            //遍历所有编解码器，返回第一个与mime匹配的编码器
            for (int i = 0; i < codecSupportedCounts; i++) {
                MediaCodecInfo codeInfo = MediaCodecList.getCodecInfoAt(i);
                if (codeInfo.isEncoder()) {//如果是编码器，判断是否支持这种编码类型
                    String[] supportedTypes = codeInfo.getSupportedTypes();//获取支持的编码类型

                    for (String supportedType : supportedTypes) {
                        if (supportedType.equalsIgnoreCase(mimetype)) {
                            MediaCodecInfo.CodecCapabilities codecCapabilities = codeInfo.getCapabilitiesForType(mimetype);
                            MediaCodecInfo.VideoCapabilities capabilitiesForType = codecCapabilities.getVideoCapabilities();

                            int maxCodecWidth = capabilitiesForType.getSupportedWidths().getUpper();
                            int maxCodecHeight = capabilitiesForType.getSupportedHeights().getUpper();

                            String codeName = codeInfo.getName();//c2.qti.avc.encoder
                            // Exact, case-sensitive comparison with Build.BRAND.
                            if (brandName.equals("google")) {
                                if (codeInfo.getName().contains("OMX.google")) {
                                    return codeInfo.getName();
                                }
                            } else {
                                //排除omx.google的mediacodec
                                if (!(codeInfo.getName().contains("OMX.google")
                                        || codeInfo.getName().contains("OMX.ffmpeg")
                                        || (codeInfo.getName().contains("OMX.SEC") &&
                                        codeInfo.getName().contains(".sw."))
                                        || codeInfo.getName().contains("c2.")
                                )) {
                                    // Compares areas, not each side: a 1920x1080 request needs
                                    // 2073600, which a 4096x2304 limit (9437184) covers, and a
                                    // portrait 1080x1920 request passes an encoder limited to
                                    // 1920x1080.
                                    if ((capabilitiesForType.getSupportedWidths().getUpper()
                                            * capabilitiesForType.getSupportedHeights().getUpper()) >= (w * h)) {
                                        ThingCameraSDKManager.Builder().getILog().i(TAG, "ThingMediaCodecDecoder::GetSupportedVideoDecoderName " +
                                                        "decoder=\"" + codeInfo.getName() + "\" "
                                                        + "selected  " + " supported-width=" + maxCodecWidth + " " + "supported-height=" + maxCodecHeight + " " +
                                                        "color-formats=" + Arrays.toString(codecCapabilities.colorFormats));
                                        return codeInfo.getName();
                                    }
                                }
                            }
                        }
                    }

                }
            }

            ThingCameraSDKManager.Builder().getILog().i(TAG,
                    "ThingVideoEncoderImpl::GetSupportedVideoDecoderName picture size is out of limit...");
            return null;
        } catch (Exception e) {
            ThingCameraSDKManager.Builder().getILog().e(TAG,
                    "ThingVideoEncoderImpl::GetSupportedVideoDecoderName error happend. msg:" + e.getMessage());
        }

        return null;
    }

    /**
     * Clears running before the join so the loop exits at its next check, which can take one 100
     * ms dequeue wait. The codec is stopped and released only after the thread has ended, so the
     * thread never touches a released codec. If the join is interrupted, the codec is still
     * stopped and released. Always returns 0.
     */
    public int deInitialize() {
        ThingCameraSDKManager.Builder().getILog().i(TAG, "destroy()");
        if (encodeThread != null) {
            try {
                running = false;
                encodeThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (mMediaCodec != null) {
            mMediaCodec.stop();
            mMediaCodec.release();
        }
        yuvBuffer = null;
        return 0;
    }

    /**
     * Native-mode entry: it needs initialize on an instance built with a nonzero address, since
     * only then does yuvBuffer exist. rewind resets the position so the whole frame is copied
     * again on each call.
     */
    public int encode(long timestamp) {
        ThingCameraSDKManager.Builder().getILog().i(TAG, "encode enter......");
        yuvBuffer.rewind();
        return encode(yuvBuffer, timestamp);
    }

    /**
     * Copies the remaining bytes of the input into one codec input buffer and queues it. The
     * queued size is always w*h*3/2 bytes, e.g. 1382400 for 1280x720, whatever was copied. The
     * millisecond timestamp becomes microseconds, so 40 becomes 40000. Returns -1 if no input
     * buffer frees up within 100 ms, else 0.
     */
    public int encode(ByteBuffer inputDirectBuffer, long timestamp) {
        int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_US);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(inputBufferIndex);
            inputBuffer.clear();
            inputBuffer.put(inputDirectBuffer);
            mMediaCodec.queueInputBuffer(inputBufferIndex, 0, frameWidth * frameHeight * 3 /
                    2, timestamp * 1000, 0);
        } else {
            ThingCameraSDKManager.Builder().getILog().i(TAG, "dequeueInputBuffer failed. index:" + inputBufferIndex);
            return -1;
        }
        return 0;
    }

    /**
     * Maps the macroblock rate to a value used as the AVC KEY_LEVEL. For 1280x720 at 25 fps: 80*45
     * = 3600 per frame and 90000 per second, giving 512. For 1920x1080 at 30 fps: 120*68 = 8160
     * per frame and 244800 per second, giving 2048. Rates above 522240 return 0, which initialize
     * treats as no level.
     */
    public int getProfileLevel(int videoWidth, int videoHeight, int frameRate) {
        // macroblocks (16x16) per frame, rounded up
        int mbPerFrame = (videoWidth / 16 + (videoWidth % 16 == 0 ? 0 : 1))
                * (videoHeight / 16 + (videoHeight % 16 == 0 ? 0 : 1));
        int mbPerSecond = mbPerFrame * frameRate;
        int profile = 0;

        if (mbPerSecond <= 1485) profile = 1;
        else if (mbPerSecond <= 3000) profile = 4;
        else if (mbPerSecond <= 6000) profile = 8;
        else if (mbPerSecond <= 11800) profile = 32;
        else if (mbPerSecond <= 19800) profile = 64;
        else if (mbPerSecond <= 20250) profile = 128;
        else if (mbPerSecond <= 40500) profile = 256;
        else if (mbPerSecond <= 108000) profile = 512;
        else if (mbPerSecond <= 216000) profile = 1024;
        else if (mbPerSecond <= 245760) profile = 2048;
        else if (mbPerSecond <= 522240) profile = 8192;

        return profile;
    }

    /**
     * Returns 0 after starting the codec and the drain thread, otherwise one of the negative error
     * codes; checks run in order: mime type, color format, size, then format setup and codec
     * start.
     */
    public int initialize(int codecType, int width, int height, int framerate) {
        ThingCameraSDKManager.Builder().getILog().i(TAG, "initialize width:" + width + " height:" + height);

        String mime;
        if (codecType == 0)
            mime = "video/avc";
        else
            mime = "video/hevc";

        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo codecInfo = null;
        // The inner break only leaves the type loop, so the scan continues and codecInfo ends as
        // the last encoder in the list that supports the mime type; the checks below use that
        // encoder even if a different one is created later.
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }
            String[] types = info.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                ThingCameraSDKManager.Builder().getILog().i(TAG, "The " + types[j] + " encoder " +
                        "supported!!!");
                if (types[j].equalsIgnoreCase(mime)) {
                    codecInfo = info;
                    break;
                }
            }
        }
        if (codecInfo == null) {
            ThingCameraSDKManager.Builder().getILog().i(TAG, "initialize codec not supported " +
                    "codec=" + mime);
            return ENCODER_ERROR_MIME_NOTSUPPORTED;
        }

        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mime);
        int[] colorFormats = capabilities.colorFormats;
        int colorFormat = 0;
        boolean colorOk = false;
        // Only COLOR_FormatYUV420SemiPlanar is accepted, which fixes the layout encode assumes: a
        // full-size luma plane followed by interleaved half-size chroma.
        for (int cf : colorFormats) {
            if (cf == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
            {
                colorFormat = cf;
                colorOk = true;
                break;
            }
        }
        if (!colorOk) {
            ThingCameraSDKManager.Builder().getILog().i(TAG, "initialize color format not supported " +
                    "");
            return ENCODER_ERROR_COLORFORMAT_NOTSUPPORTED;
        }

        MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
        int maxWidth = videoCapabilities.getSupportedWidths().getUpper();
        int maxHeight = videoCapabilities.getSupportedHeights().getUpper();
        // Checked per side here, unlike the area test in GetSupportedVideoEncoderName.
        if (maxWidth < width || maxHeight < height) {
            ThingCameraSDKManager.Builder().getILog().i(TAG, "initialize frame size not supported");
            return ENCODER_ERROR_FRAMESIZE_NOTSUPPORTED;
        }

        // Create a MediaFormat with the basic encoder configuration info.
        try {
            MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);

            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);

            // Three bits per pixel per second, e.g. 1280x720 gives 2764800 bps; half of it is one
            // NV12 frame in bytes, reused for yuvBuffer.
            int bitRate = width * height * 3;
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            int frameRate = framerate;
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            // A key frame every 5 seconds, so the stored config data is prepended at that interval
            // too.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
            format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel
                    .AVCProfileBaseline);
            int profileLevel = getProfileLevel(width, height, frameRate);
            // The level is set only for AVC and only when the macroblock rate fits a table entry.
            if (codecType == AVC && profileLevel > 0) {
                ThingCameraSDKManager.Builder().getILog().i(TAG, "profile level : " + profileLevel);
                format.setInteger(MediaFormat.KEY_LEVEL, profileLevel);
            }
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities
                    .BITRATE_MODE_CBR);

            // Falls back to the platform's default encoder for the type when no name qualifies.
            String selCodecName = GetSupportedVideoEncoderName(width, height, mime);
            if (selCodecName == null || selCodecName.length() == 0) {
                mMediaCodec = MediaCodec.createEncoderByType(mime);
            } else {
                ThingCameraSDKManager.Builder().getILog().i(TAG, "ThingVideoEncoderImpl::initialize encoder:" + selCodecName + " selected.");
                mMediaCodec = MediaCodec.createByCodecName(selCodecName);
            }

            if (mMediaCodec == null) {
                ThingCameraSDKManager.Builder().getILog().i(TAG, "create mediacodec failed.");
                return ENCODER_ERROR_CREATEENCODER_FAILED;
            }

            mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            ThingCameraSDKManager.Builder().getILog().i(TAG, "configure succeeded.");
            mMediaCodec.start();
            // The codec is started before the thread exists, and running, the frame size and
            // yuvBuffer are all set before start, so the drain loop sees them from its first pass.
            encodeThread = createEncodeThread();
            running = true;
            frameWidth = width;
            frameHeight = height;
            if (nativeEncoder != 0) {
                // bitRate / 2 equals w*h*3/2, the NV12 frame size that encode queues.
                yuvBuffer = ByteBuffer.allocateDirect(bitRate / 2);
                nativeCacheDirectBufferAddress(yuvBuffer, nativeEncoder);
            }
            encodeThread.start();
            ThingCameraSDKManager.Builder().getILog().i(TAG, "initialize succeeded.");
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            ThingCameraSDKManager.Builder().getILog().i(TAG, "initialize failed. Some exception happend." +  e.toString());
            return ENCODER_ERROR_CONFIGURE_FAILED;
        }
    }

    /**
     * Called once per initialize in native mode, passing yuvBuffer and the handle to native code.
     */
    public native void nativeCacheDirectBufferAddress(ByteBuffer buffer, long nativeEncoder);

    /**
     * Called from the drain thread for each delivered frame in native mode, with the key-frame
     * flag and the delivery time in milliseconds.
     */
    public native void onVideoEncodedStreamRecv(ByteBuffer byteBuffer,int keyframe, long timestamp, long nativeEncoder);
}
