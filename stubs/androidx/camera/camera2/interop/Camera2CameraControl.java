package androidx.camera.camera2.interop;

/**
 * Stand-in for CameraX (androidx.camera:camera-core/camera2/lifecycle, not served by the Maven registry here): Camera2 interop control; d applies the pending capture-request options to the
 * session.
 */
public final class Camera2CameraControl {
    CaptureRequestOptions pendingOptions;
    CaptureRequestOptions sessionOptions;

    public static void d(Camera2CameraControl control) {
        control.sessionOptions = control.pendingOptions;
    }
}
