/*
 * Ties a client's provisioning progress listener to the plugin; the class only keeps that
 * reference.
 */
package com.renlaro.android.hholove.impl.flutter.blediag;

public final class BleDiagProgressListener implements BleDiagClient.ProvisionProgressListener {
    public final BleDiagPlugin plugin;

    public BleDiagProgressListener(BleDiagPlugin plugin) {
        this.plugin = plugin;
    }
}
