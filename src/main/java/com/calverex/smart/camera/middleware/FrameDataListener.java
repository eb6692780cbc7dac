package com.calverex.smart.camera.middleware;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.IRegistorIOTCListener;

/**
 * A view that is fed the same frames as the live view it sits on.
 */
public interface FrameDataListener extends IRegistorIOTCListener {
}
