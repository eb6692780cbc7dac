/*
 * Handles a failure from either the connect step or the startPreview step of the preview chain;
 * mode picks which step label appears in replies and retries. Each failure is logged and then
 * resolved in one of three ways. A stale generation answers the call as cancelled. A first failure
 * with a retryable error hands off to recoverAndRetry. Anything else ends the Flutter call with
 * error code 500 and the throwable's message.
 */
package com.renlaro.android.hholove.impl.flutter;

import com.elvishew.xlog.XLog;
import com.renlaro.android.hholove.impl.FeederCameraDevice;

import io.flutter.plugin.common.MethodChannel;
import io.reactivex.rxjava3.functions.Consumer;

public final class ConnectErrorConsumer implements Consumer {

    // 0: connect failed, otherwise startPreview failed
    public final int mode;
    public final P2PPlugin plugin;
    public final int generation;
    public final MethodChannel.Result result;
    public final boolean isRetry;
    public final FeederCameraDevice device;
    public final String param;
    public final int option;

    public ConnectErrorConsumer(P2PPlugin plugin, int generation, MethodChannel.Result result, boolean isRetry, FeederCameraDevice device, String param, int option, int mode) {
        this.mode = mode;
        this.plugin = plugin;
        this.generation = generation;
        this.result = result;
        this.isRetry = isRetry;
        this.device = device;
        this.param = param;
        this.option = option;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0: {
                Throwable throwable = (Throwable) obj;
                XLog.e(throwable.getMessage());
                P2PPlugin p = this.plugin;
                int n = this.generation;
                // Unlike the success actions, a stale generation here only replies cancelled and
                // does not call disconnectStalePreview.
                if (!p.isCurrentGeneration(n)) {
                    P2PPlugin.replyPreviewCancelled(this.result, "connect:onError", n);
                    return;
                } else if (!this.isRetry && P2PPlugin.isRetryableError(throwable)) {
                    p.recoverAndRetry(this.device, this.param, this.option, this.result, "connect", throwable, n);
                    return;
                } else {
                    this.result.error("500", throwable.getMessage(), null);
                    return;
                }
            }
            // Every mode other than 0 follows the same rules, labelled as startPreview.
            default: {
                Throwable throwable = (Throwable) obj;
                XLog.e(throwable.getMessage());
                P2PPlugin p = this.plugin;
                int n = this.generation;
                if (!p.isCurrentGeneration(n)) {
                    P2PPlugin.replyPreviewCancelled(this.result, "startPreview:onError", n);
                    return;
                } else if (!this.isRetry && P2PPlugin.isRetryableError(throwable)) {
                    p.recoverAndRetry(this.device, this.param, this.option, this.result, "startPreview", throwable, n);
                    return;
                } else {
                    this.result.error("500", throwable.getMessage(), null);
                    return;
                }
            }
        }
    }
}
