package com.calverex.smart.camera.ipccamerasdk.monitor;

/**
 * The pan axes the rocker may drive: both, left-right only, top-bottom only, or none.
 */
public enum RockerAvailableDirection {
    ALL,
    LR,
    TB,
    /**
     * With NONE, RockerHelper ignores every touch, including the long press.
     */
    NONE
}
