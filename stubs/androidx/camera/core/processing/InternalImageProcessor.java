package androidx.camera.core.processing;

import androidx.camera.core.ImageProcessor;
import androidx.concurrent.futures.CallbackToFutureAdapter;

/**
 * Stand-in for CameraX (androidx.camera:camera-core/camera2/lifecycle, not served by the Maven registry here): wraps the app's ImageProcessor; b processes one request into the completer.
 */
public class InternalImageProcessor {
    final ImageProcessor imageProcessor;

    public InternalImageProcessor(ImageProcessor imageProcessor) {
        this.imageProcessor = imageProcessor;
    }

    public static void b(InternalImageProcessor processor, ImageProcessor.Request request,
            CallbackToFutureAdapter.Completer<ImageProcessor.Response> completer) {
        try {
            completer.set(processor.imageProcessor.process(request));
        } catch (Exception e) {
            completer.setException(e);
        }
    }
}
