/*
 * Handles an export that ran past its limit: it records the request id in the plugin's
 * timedOutIds, cancels the plugin's current Transformer if there is one, and passes the finished
 * and cancelled flags, overlay and Flutter result to completeExport with a TIMEOUT code. The flags
 * come from the caller, so they are shared with the code that built this task.
 */
package com.renlaro.android.hholove.plugins;

import android.util.Log;

import androidx.media3.transformer.Transformer;

import com.renlaro.android.hholove.plugins.videotranscoder.PetDetectBitmapOverlay;

import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * Runnable task for handling export timeout by cancelling the transformer
 * and completing with an error.
 *
 * <p>Adds the requestId to timedOutIds, cancels the Media3 transformer,
 * and delegates to {@link HHOVideoTranscoderPlugin#completeExport}
 * with a TIMEOUT error code.</p>
 */
public final class ExportTimeoutTask implements Runnable {

    public final HHOVideoTranscoderPlugin plugin;
    public final int requestId;
    public final long timeoutMs;
    public final AtomicBoolean finished;
    public final AtomicBoolean cancelled;
    public final PetDetectBitmapOverlay overlay;
    public final MethodChannel.Result result;

    public ExportTimeoutTask(HHOVideoTranscoderPlugin plugin, int requestId, long timeoutMs,
                      AtomicBoolean finished, AtomicBoolean cancelled,
                      PetDetectBitmapOverlay overlay,
                      MethodChannel.Result result) {
        this.plugin = plugin;
        this.requestId = requestId;
        this.timeoutMs = timeoutMs;
        this.finished = finished;
        this.cancelled = cancelled;
        this.overlay = overlay;
        this.result = result;
    }

    @Override
    public void run() {
        plugin.timedOutIds.add(requestId);
        // The reported time is the configured timeout, not a measured one: 30000 gives "Export
        // timed out after 30000ms".
        long elapsedMs = timeoutMs;
        Log.e("HHOVideoTranscoder", "Export timed out after " + elapsedMs + "ms");
        // Read once into a local, so the null check and cancel use the same instance even if the
        // field changes meanwhile.
        Transformer localTransformer = plugin.transformer;
        if (localTransformer != null) {
            localTransformer.cancel();
        }
        // The timeout also goes into the details map under "timeoutMs".
        HHOVideoTranscoderPlugin.completeExport(finished, plugin, requestId, cancelled, overlay, result, "TIMEOUT", "Export timed out after " + elapsedMs + "ms", MapsKt.mapOf(TuplesKt.to("timeoutMs", elapsedMs)));
    }
}
