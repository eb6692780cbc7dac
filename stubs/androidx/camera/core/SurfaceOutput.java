package androidx.camera.core;

/**
 * Stand-in for CameraX (androidx.camera:camera-core/camera2/lifecycle, not served by the Maven registry here): an output surface a surface processor draws into. The app's merged lambdas only
 * hand it to a surface processor.
 */
public interface SurfaceOutput {
}
