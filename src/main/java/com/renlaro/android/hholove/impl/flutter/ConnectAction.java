/*
 * Runs when a device connect completes and decides whether the preview request that started it
 * still matters. The generation number captured when the request began is compared with the
 * plugin's current one. A stale request disconnects the device and answers the Flutter call as
 * cancelled. A current one moves on to startPreview with the same result, parameters, retry flag
 * and generation, so the later steps can repeat the check.
 */
package com.renlaro.android.hholove.impl.flutter;

import com.renlaro.android.hholove.impl.FeederCameraDevice;

import io.flutter.plugin.common.MethodChannel;
import io.reactivex.rxjava3.functions.Action;

public final class ConnectAction implements Action {

    public final P2PPlugin plugin;
    public final int generation;
    public final FeederCameraDevice device;
    public final MethodChannel.Result result;
    public final String param;
    public final int option;
    public final boolean isRetry;

    public ConnectAction(P2PPlugin plugin, int generation, FeederCameraDevice device, MethodChannel.Result result, String param, int option, boolean isRetry) {
        this.plugin = plugin;
        this.generation = generation;
        this.device = device;
        this.result = result;
        this.param = param;
        this.option = option;
        this.isRetry = isRetry;
    }

    @Override
    public final void run() {
        P2PPlugin p = this.plugin;
        int gen = this.generation;
        if (!p.isCurrentGeneration(gen)) {
            p.disconnectStalePreview(this.device, "connect:onSuccess", gen);
            P2PPlugin.replyPreviewCancelled(this.result, "connect:onSuccess", gen);
            return;
        }
        p.startPreview(this.device, this.param, this.option, this.result, this.isRetry, gen);
    }
}
