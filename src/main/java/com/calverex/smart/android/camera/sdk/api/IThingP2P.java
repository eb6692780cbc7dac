package com.calverex.smart.android.camera.sdk.api;

/**
 * The IPC SDK's P2P module.
 */
public interface IThingP2P {
    /**
     * Takes the signed-in user's local id; ThingIPCSdk's version ignores it.
     */
    void init(String localId);
}
