package com.calverex.smart.home.sdk.core;

/**
 * The device pairing modes the SDK runs; the app pairs BLE + Wi-Fi devices.
 */
public class ThingActivator {
    public ThingMultiModeActivator newMultiModeActivator() {
        // A new activator per call; no state is shared between pairings.
        return new ThingMultiModeActivator();
    }
}
