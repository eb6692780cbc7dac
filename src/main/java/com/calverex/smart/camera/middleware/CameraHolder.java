package com.calverex.smart.camera.middleware;

import com.calverex.smart.camera.api.ThingCameraInterface;
import com.calverex.smart.camera.utils.chaos.thread.CameraExecutor;

/**
 * What CameraRecycler keeps for one camera object, found by the object's identity hash: the P2P id,
 * the native camera and the executor to release when the object is gone.
 */
public final class CameraHolder {
    /**
     * Final because it is the lookup key. did, camera and executor are set later and may still be
     * null.
     */
    public final int identityHash;
    public String did;
    public ThingCameraInterface camera;
    public CameraExecutor executor;

    public CameraHolder(int identityHash) {
        this.identityHash = identityHash;
    }
}
