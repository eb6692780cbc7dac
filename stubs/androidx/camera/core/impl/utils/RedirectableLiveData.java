package androidx.camera.core.impl.utils;

/**
 * Stand-in for CameraX (androidx.camera:camera-core/camera2/lifecycle, not served by the Maven registry here): LiveData that can be redirected to another source. Only its identity mapping (the
 * one a plain redirect uses) is called.
 */
public final class RedirectableLiveData {
    private RedirectableLiveData() {
    }

    /** A plain redirect passes each value through unchanged. */
    public static Object d(Object value) {
        return value;
    }
}
