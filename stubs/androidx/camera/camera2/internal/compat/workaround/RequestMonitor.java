package androidx.camera.camera2.internal.compat.workaround;

import java.util.List;

/**
 * Stand-in for CameraX (androidx.camera:camera-core/camera2/lifecycle, not served by the Maven registry here): watches the capture requests in flight. Only its lambda that maps the finished list
 * of request futures to a Void result is called.
 */
public final class RequestMonitor {
    private RequestMonitor() {
    }

    public static Void b(List<?> results) {
        return null;
    }
}
