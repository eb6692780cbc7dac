/*
 * Runnable that finishes a preloadModel call: it logs a non-null failure message as a warning and,
 * when a result is present, completes it with the success flag.
 */
package com.renlaro.android.hholove.bridge;

import com.elvishew.xlog.XLog;

import io.flutter.plugin.common.MethodChannel;

/**
 * Answers preloadModel with whether the model loaded; a failure's message is logged.
 */
public final class PreloadResultRunnable implements Runnable {
    public final MethodChannel.Result result;
    public final String message;
    public final boolean success;

    public PreloadResultRunnable(MethodChannel.Result result, String message, boolean success) {
        this.result = result;
        this.message = message;
        this.success = success;
    }

    @Override
    public final void run() {
        if (message != null) {
            XLog.w("[PlaybackSampler] preloadModel failed: " + message);
        }
        // With a null result, nothing is answered.
        if (result != null) {
            result.success(success);
        }
    }
}
