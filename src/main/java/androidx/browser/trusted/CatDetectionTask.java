package androidx.browser.trusted;

import com.renlaro.android.hholove.impl.flutter.HHOCatDetector;
import com.renlaro.android.hholove.impl.flutter.HHOP2PDetectStreamHandler;
import com.renlaro.android.hholove.impl.flutter.HHOPlaybackFrameSamplerPlugin;
import com.renlaro.android.hholove.impl.flutter.ReplyResultRunnable;

import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;

/**
 * The app's small deferred cat-detection jobs that the build placed in this package; kind picks
 * the job and the two values are cast per case (only the kinds that callers build are here).
 */
public final class CatDetectionTask implements Runnable {
    /**
     * kind is fixed when built. run() gives 24, 25 and 26 their own cases and sends every other
     * value to the startSampling error reply, so a new kind needs its own case above default.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public CatDetectionTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 24:
                // preloadModel: loads the model on the detector's thread and reports to the callback.
                ((HHOCatDetector) first).preload((HHOCatDetector.PreloadCallback) second);
                break;
            case 25: {
                // Live detection result to the detect event channel; dropped with no listener.
                HHOP2PDetectStreamHandler handler = (HHOP2PDetectStreamHandler) first;
                if (handler.eventSink != null) {
                    handler.eventSink.success(second);
                }
                break;
            }
            case 26: {
                // stopSampling: releases the codec on the sampling thread, then answers null.
                HHOPlaybackFrameSamplerPlugin plugin = (HHOPlaybackFrameSamplerPlugin) first;
                plugin.releaseCodec();
                // The reply is posted to mainHandler after releaseCodec has returned, so the Dart
                // side is answered only once the codec is released.
                plugin.mainHandler.post(new ReplyResultRunnable((MethodChannel.Result) second, 0));
                break;
            }
            default:
                // startSampling failed: the error reply with the failure's text.
                ((MethodChannel.Result) first).error("START_FAILED", (String) second, null);
                break;
        }
    }
}
