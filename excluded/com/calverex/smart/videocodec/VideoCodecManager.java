/*
 * Loads the native codec libraries once per process and hands out video decoder and encoder
 * objects. Callers run one of the init overloads before creating codecs, and the Context overload
 * also keeps the context in a static field. The two public static flags are plain settings; the
 * enable methods just overwrite them. Each factory call builds a fresh object from the codec id
 * and listener, with no caching.
 */
package com.calverex.smart.videocodec;

import android.content.Context;
import android.os.Build;

import androidx.annotation.Keep;

import com.calverex.smart.avlogger.toolkit.ToolKit;
import com.calverex.smart.avlogger.toolkit.api.ILibLoader;
import com.calverex.smart.videocodec.api.ThingVideoCodecConstants;
import com.calverex.smart.videocodec.api.ThingVideoDecoderInterface;
import com.calverex.smart.videocodec.api.ThingVideoDecoderListener;
import com.calverex.smart.videocodec.api.ThingVideoEncoderInterface;
import com.calverex.smart.videocodec.api.ThingVideoEncoderListener;
import com.calverex.smart.videocodec.impl.ThingVideoDecoderImpl;
import com.calverex.smart.videocodec.impl.ThingVideoEncoderImpl;

@Keep
public class VideoCodecManager {

    private static final String  TAG = "VideoCodecManager";

    /**
     * soft codec use google default
     */
    public static boolean bGoogleSoftDecodeDefault = false;

    /**
     * soft codec switch auto open
     */
    public static boolean bSoftSwitchAuto = true;

    public static Context appContext;

    /**
     * Each call constructs a new decoder, and nothing here keeps a reference to it, so repeated
     * calls never share an instance.
     */
    public static ThingVideoDecoderInterface createVideoDecoder(
            ThingVideoCodecConstants.THING_VIDEO_CODEC_ID codecId,
            ThingVideoDecoderListener listener)
    {
        ThingVideoDecoderInterface videoCodecDecoder = new ThingVideoDecoderImpl(codecId, listener);
        return videoCodecDecoder;
    }

    public static ThingVideoEncoderInterface createVideoEncoder(
            ThingVideoCodecConstants.THING_VIDEO_CODEC_ID codecId,
            ThingVideoEncoderListener listener)
    {
        ThingVideoEncoderInterface videoCodecEncoder = new ThingVideoEncoderImpl(codecId, listener);
        return videoCodecEncoder;
    }

    public static void init() {
        loadLibraries();
    }

    /**
     * The context is stored before loading, replacing any earlier one; the no-argument init leaves
     * appContext unchanged.
     */
    public static void init(Context context) {
        appContext = context;
        loadLibraries();
    }

    public static void enableGoogleSoftDecodeDefault(boolean enable) {
        bGoogleSoftDecodeDefault = enable;
    }

    public static void enableSoftCodecSwitchAuto(boolean enable) {
        bSoftSwitchAuto = enable ;
    }

    /**
     * Volatile so a load finished on one thread is visible to others; it becomes true only after
     * both library loads return without an exception.
     */
    private volatile static boolean mIsLibLoaded = false;
    private static void loadLibraries() {
        ToolKit.L().i(TAG,"loadLibrary videoCodecSDK libs");
        // Returns early once an earlier call has loaded everything; the log line above still runs
        // on every call.
        if(mIsLibLoaded) return;
        try {
            // openh264 is only loaded when the primary ABI is armeabi-v7a
            ILibLoader loader = ToolKit.ILibLoader();
            String[] supportedAbis = Build.SUPPORTED_ABIS;
            // Only the first entry, the device's preferred ABI, is checked, so ["arm64-v8a",
            // "armeabi-v7a"] skips openh264; the length test avoids indexing an empty array.
            if(supportedAbis.length > 0 && supportedAbis[0].equalsIgnoreCase("armeabi-v7a")){
                loader.loadLibrary("openh264");
            }
            loader.loadLibrary("ThingVideoCodecSDK");
            mIsLibLoaded = true;
        } catch (Exception e) {
            ToolKit.L().e(TAG, "loadLibrary failed :" + e.getMessage());
            // Leaving the flag false means the next init call retries the whole sequence,
            // including openh264.
            mIsLibLoaded = false;
        }
    }
}
