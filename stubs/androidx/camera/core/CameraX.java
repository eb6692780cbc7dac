package androidx.camera.core;

/**
 * Stand-in for CameraX (androidx.camera:camera-core/camera2/lifecycle, not served by the Maven registry here): the process-wide camera instance. Nothing of it is called; a lifecycle camera
 * provider hands it on once it is initialised.
 */
public final class CameraX {
}
