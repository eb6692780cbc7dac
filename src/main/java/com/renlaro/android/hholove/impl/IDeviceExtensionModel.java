package com.renlaro.android.hholove.impl;

/**
 * What a device model adds for one kind of device, with its own SDK handle.
 */
public interface IDeviceExtensionModel {
    /**
     * Makes the handle if it is missing and registers the model's listeners on it.
     */
    void release();
}
