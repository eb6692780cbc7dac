/*
 * Action run during recovery from a retryable connect or preview failure. It reconnects the device
 * only if the request's generation is still current, passing the same result, parameters and
 * generation so that the whole chain answers one Flutter call.
 */
package com.renlaro.android.hholove.impl.flutter;

import com.renlaro.android.hholove.impl.FeederCameraDevice;

import io.flutter.plugin.common.MethodChannel;
import io.reactivex.rxjava3.functions.Action;

public final class RecoverRetryAction implements Action {

    public final P2PPlugin plugin;
    public final int generation;
    public final MethodChannel.Result result;
    public final FeederCameraDevice device;
    public final String param;
    public final int option;

    public RecoverRetryAction(P2PPlugin plugin, int generation, MethodChannel.Result result, FeederCameraDevice device, String param, int option) {
        this.plugin = plugin;
        this.generation = generation;
        this.result = result;
        this.device = device;
        this.param = param;
        this.option = option;
    }

    @Override
    public final void run() {
        P2PPlugin p = this.plugin;
        int gen = this.generation;
        // A request superseded during recovery is answered as cancelled without reconnecting.
        if (!p.isCurrentGeneration(gen)) {
            P2PPlugin.replyPreviewCancelled(this.result, "recoverAndRetry", gen);
            return;
        }
        // reconnect, flagged as a retry
        p.connectDevice(this.device, this.param, this.option, this.result, true, gen);
    }
}
