/*
 * Delivers a prepared map as the successful reply to a Flutter method call; PlaybackSamplingTask
 * posts it to the main-thread handler.
 */
package com.renlaro.android.hholove.impl.flutter;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public final class MapReplyRunnable implements Runnable {
    public final MethodChannel.Result result;
    public final HashMap map;
    public final int replyKind;

    public MapReplyRunnable(final MethodChannel.Result result, final HashMap map, final int replyKind) {
        this.replyKind = replyKind;
        this.result = result;
        this.map = map;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.result.success(map);
    }
}
