package androidx.camera.core.processing;

import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.SurfaceProcessor;
import androidx.camera.core.SurfaceRequest;

/**
 * Stand-in for CameraX (androidx.camera:camera-core/camera2/lifecycle, not served by the Maven registry here): a SurfaceProcessor run on its executor; a and b are the bodies it runs there.
 */
public class SurfaceProcessorWithExecutor {
    final SurfaceProcessor processor;

    public SurfaceProcessorWithExecutor(SurfaceProcessor processor) {
        this.processor = processor;
    }

    public static void a(SurfaceProcessorWithExecutor wrapper, SurfaceOutput output) {
        wrapper.processor.onOutputSurface(output);
    }

    public static void b(SurfaceProcessorWithExecutor wrapper, SurfaceRequest request) {
        wrapper.processor.onInputSurface(request);
    }
}
