/*
 * Routes calls arriving on a Flutter method channel: a "share" call with map arguments goes to the
 * share field's share method, then gets a null success reply, and any other method name gets
 * notImplemented.
 */
package com.zt.shareextend;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class MethodCallHandlerImpl implements MethodChannel.MethodCallHandler {
    /**
     * Must be assigned before any "share" call arrives, because onMethodCall dereferences it
     * without a null check.
     */
    public Share share;

    @Override
    public final void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if ("share".equals(call.method)) {
            if (!(call.arguments instanceof Map)) {
                throw new IllegalArgumentException("Map argument expected");
            }
            share.share(call);
            // Sent only after share.share returns, so if that call throws, no reply is sent.
            result.success(null);
        } else {
            result.notImplemented();
        }
    }
}
