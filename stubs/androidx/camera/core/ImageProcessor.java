package androidx.camera.core;

/**
 * Stand-in for CameraX (androidx.camera:camera-core/camera2/lifecycle, not served by the Maven registry here): a post-processor of captured images; process turns a request into a response.
 */
public interface ImageProcessor {
    Response process(Request request) throws Exception;

    interface Request {
    }

    interface Response {
    }
}
