package androidx.camera.core;

/**
 * Stand-in for CameraX (androidx.camera:camera-core/camera2/lifecycle, not served by the Maven registry here): the processor that receives the camera's input surface and its output surfaces.
 */
public interface SurfaceProcessor {
    void onInputSurface(SurfaceRequest request);

    void onOutputSurface(SurfaceOutput output);
}
