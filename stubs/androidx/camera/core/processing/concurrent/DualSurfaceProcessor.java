package androidx.camera.core.processing.concurrent;

import androidx.camera.core.DynamicRange;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.Map;

/**
 * Stand-in for CameraX (androidx.camera:camera-core/camera2/lifecycle, not served by the Maven registry here): the surface processor for two concurrent cameras. No GL renderer: a runs a task
 * unless the processor is released (then the fallback); d releases it; i initialises it.
 * The static methods are its lambdas the app's merged classes call.
 */
public class DualSurfaceProcessor {
    boolean initialized;
    boolean released;

    public static void a(DualSurfaceProcessor processor, Runnable task, Runnable fallback) {
        if (processor.released) {
            fallback.run();
        } else {
            task.run();
        }
    }

    /** The empty fallback. */
    public static void b() {
    }

    public static void d(DualSurfaceProcessor processor) {
        processor.released = true;
    }

    public static Object i(DualSurfaceProcessor processor, DynamicRange dynamicRange, Map<?, ?> shaderOverrides,
            CallbackToFutureAdapter.Completer<Void> completer) {
        a(processor, () -> {
            processor.initialized = true;
            completer.set(null);
        }, () -> completer.setException(new IllegalStateException("Processor is released.")));
        return "Init GlRenderer";
    }
}
