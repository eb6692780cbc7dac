package androidx.camera.core.processing;

import androidx.camera.core.SurfaceOutput;
import androidx.core.util.Consumer;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for CameraX (androidx.camera:camera-core/camera2/lifecycle, not served by the Maven registry here): an output surface; d asks the close listener held in the reference (if any) to close
 * this output.
 */
public class SurfaceOutputImpl implements SurfaceOutput {
    public static void d(SurfaceOutputImpl output, AtomicReference<Consumer<SurfaceOutput>> listener) {
        Consumer<SurfaceOutput> consumer = listener.get();
        if (consumer != null) {
            consumer.accept(output);
        }
    }
}
