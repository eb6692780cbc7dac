package com.calverex.smart.sdk.api;

/**
 * One device: commands (DP publish, rename, factory reset, Wi-Fi signal request) and its listener.
 * An instance holds one listener; registering another replaces it.
 */
public interface IThingDevice {
    /**
     * Holds one listener; a second registration replaces the first.
     */
    void registerDevListener(IDevListener listener);

    void unRegisterDevListener();

    void publishDps(String dps, IResultCallback callback);

    void renameDevice(String name, IResultCallback callback);

    void resetFactory(IResultCallback callback);

    /**
     * The answer goes to this listener, not to an IResultCallback.
     */
    void requestWifiSignal(WifiSignalListener listener);

    void onDestroy();
}
