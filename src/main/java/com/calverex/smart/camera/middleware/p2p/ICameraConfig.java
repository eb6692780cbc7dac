package com.calverex.smart.camera.middleware.p2p;

/**
 * Receiver of a camera's cloud configuration; the app requests none.
 */
public interface ICameraConfig {
}
