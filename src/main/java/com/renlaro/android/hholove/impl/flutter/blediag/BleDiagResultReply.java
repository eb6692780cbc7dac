/*
 * Hands a prepared reply map to a Flutter method result; instances are posted to the main handler,
 * so the result is answered on that thread.
 */
package com.renlaro.android.hholove.impl.flutter.blediag;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public final class BleDiagResultReply implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;
    public final HashMap reply;

    public BleDiagResultReply(MethodChannel.Result result, HashMap reply, int kind) {
        this.kind = kind;
        this.result = result;
        this.reply = reply;
    }

    @Override
    public void run() {
        // Both kinds call success, so error replies also reach Dart as ordinary results.
        switch (kind) {
            case 0:
                result.success(reply);
                break;
            default:
                result.success(reply);
                break;
        }
    }
}
