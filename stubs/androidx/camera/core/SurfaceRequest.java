package androidx.camera.core;

/**
 * Stand-in for CameraX (androidx.camera:camera-core/camera2/lifecycle, not served by the Maven registry here): a request for a surface to draw camera frames into. The app's merged lambdas only
 * hand it to a surface processor.
 */
public final class SurfaceRequest {
}
