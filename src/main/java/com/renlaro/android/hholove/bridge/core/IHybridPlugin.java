package com.renlaro.android.hholove.bridge.core;

import androidx.annotation.NonNull;

import io.flutter.embedding.android.FlutterFragmentActivity;

/**
 * A bridge module: it declares the name Flutter calls it by and answers the calls made to it.
 * HybridBridge attaches it to the Flutter activity and destroys it when the activity goes.
 */
public abstract class IHybridPlugin {

    /**
     * Read once, in HybridBridge's constructor, as the map key. It must be unique among modules
     * and must not change.
     */
    @NonNull
    public abstract String getModuleName();

    public abstract void onCall(BridgeMethodCall call, IHybridResult result);

    /**
     * May be called again with a new activity after a configuration change.
     */
    public void onAttach(FlutterFragmentActivity activity) {
    }

    public void onDestroy() {
    }
}
