package com.renlaro.android.hholove.plugins;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * Runnable task that delivers a MethodChannel result.
 *
 * <p>Checks if the Flutter engine has been detached before attempting
 * to reply.</p>
 *
 * <p>When {@code useOutputPath} is true, replies with just the output file path
 * string. When false, replies with the full result map.</p>
 */
public final class ResultReplyTask implements Runnable {

    public final HHOVideoTranscoderPlugin plugin;
    public final boolean useOutputPath;
    public final MethodChannel.Result result;
    public final Map outputMaps;
    public final String outputStringPath;

    public ResultReplyTask(HHOVideoTranscoderPlugin plugin, boolean useOutputPath, MethodChannel.Result result, Map outputMaps, String outputPath) {
        this.plugin = plugin;
        this.useOutputPath = useOutputPath;
        this.result = result;
        this.outputMaps = outputMaps;
        this.outputStringPath = outputPath;
    }

    @Override
    public void run() {
        // After the engine detaches, nothing is sent and the result is left unanswered.
        if (plugin.engineDetached) {
            // Engine already detached from Flutter
            return;
        }
        if (useOutputPath) {
            // Prefers a String outputPath in the map; a missing or non-String value falls back to
            // the path passed to the constructor.
            Object outputPathObj = outputMaps.get("outputPath");
            String reply = outputPathObj instanceof String ? (String) outputPathObj : null;
            result.success(reply != null ? reply : outputStringPath);
        } else {
            result.success(outputMaps);
        }
    }
}
