package com.calverex.sdk.ble.core.packet.bean;

/**
 * A response frame from a BLE device: parseRep reads its bytes and sets success.
 */
public abstract class Reps {
    public boolean success;

    /**
     * success starts false, so a frame counts as failed until parseRep sets it.
     */
    public abstract void parseRep(byte[] bytes);
}
