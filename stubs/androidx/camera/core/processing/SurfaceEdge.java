package androidx.camera.core.processing;

/**
 * Stand-in for CameraX (androidx.camera:camera-core/camera2/lifecycle, not served by the Maven registry here): an edge of the surface graph. a invalidates it, b closes it, c sets its rotation.
 */
public class SurfaceEdge {
    boolean invalidated;
    boolean closed;
    int rotationDegrees;
    int targetRotation;

    public static void a(SurfaceEdge edge) {
        edge.invalidated = true;
    }

    public static void b(SurfaceEdge edge) {
        edge.closed = true;
    }

    public static void c(SurfaceEdge edge, int rotationDegrees, int targetRotation) {
        edge.rotationDegrees = rotationDegrees;
        edge.targetRotation = targetRotation;
    }
}
