package androidx.camera.lifecycle;

import androidx.camera.core.CameraX;

/**
 * Stand-in for CameraX (androidx.camera:camera-core/camera2/lifecycle, not served by the Maven registry here): the lifecycle camera provider. a shuts it down (drops its CameraX); b is the
 * lambda that hands on the CameraX once its initialisation is done.
 */
public class LifecycleCameraProviderImpl implements LifecycleCameraProvider {
    CameraX cameraX;

    public static void a(LifecycleCameraProviderImpl provider) {
        provider.cameraX = null;
    }

    public static CameraX b(CameraX cameraX, Void unused) {
        return cameraX;
    }
}
