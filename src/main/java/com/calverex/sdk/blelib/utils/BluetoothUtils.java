package com.calverex.sdk.blelib.utils;

import android.bluetooth.BluetoothAdapter;

/**
 * The phone's Bluetooth switch.
 */
public final class BluetoothUtils {
    private BluetoothUtils() {
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without a Bluetooth adapter gives null, which is reported as off.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Turns Bluetooth on where the system lets an app do so; returns whether it is on or turning on.
     */
    @SuppressWarnings("MissingPermission")
    public static boolean openBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // enable() is asked only when Bluetooth is off. Its true means switching on has started,
        // not finished.
        return adapter != null && (adapter.isEnabled() || adapter.enable());
    }
}
