/*
 * Final step of a successful preview chain. Once startPreview completes, the captured generation
 * is checked again, since a newer preview request may have started in the meantime. A stale
 * success disconnects the device and answers cancelled; otherwise the Flutter call succeeds with
 * no value.
 */
package com.renlaro.android.hholove.impl.flutter;

import com.renlaro.android.hholove.impl.FeederCameraDevice;

import io.flutter.plugin.common.MethodChannel;
import io.reactivex.rxjava3.functions.Action;

public final class PreviewSuccessAction implements Action {

    public final P2PPlugin plugin;
    public final int generation;
    public final FeederCameraDevice device;
    public final MethodChannel.Result result;

    public PreviewSuccessAction(P2PPlugin plugin, int generation, FeederCameraDevice device, MethodChannel.Result result) {
        this.plugin = plugin;
        this.generation = generation;
        this.device = device;
        this.result = result;
    }

    @Override
    public final void run() {
        P2PPlugin p = this.plugin;
        int gen = this.generation;
        if (!p.isCurrentGeneration(gen)) {
            p.disconnectStalePreview(this.device, "startPreview:onSuccess", gen);
            P2PPlugin.replyPreviewCancelled(this.result, "startPreview:onSuccess", gen);
            return;
        }
        this.result.success(null);
    }
}
