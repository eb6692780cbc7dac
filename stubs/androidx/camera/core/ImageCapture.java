package androidx.camera.core;

import java.util.List;

/**
 * Stand-in for CameraX (androidx.camera:camera-core/camera2/lifecycle, not served by the Maven registry here): the still-capture use case. Only its lambda that maps the finished list of capture
 * futures to a Void result is called.
 */
public final class ImageCapture {
    private ImageCapture() {
    }

    /** The results of all capture requests map to one Void (null) result. */
    public static Void e(List<?> results) {
        return null;
    }
}
