package androidx.camera.core.processing;

import androidx.camera.core.DynamicRange;
import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.SurfaceRequest;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for CameraX (androidx.camera:camera-core/camera2/lifecycle, not served by the Maven registry here): the OpenGL surface processor. No GL renderer: it keeps the input request, the output
 * surfaces and the pending snapshots; m runs a task unless the processor is released (then the
 * fallback), as its GL thread would. The static methods are its lambdas the app's merged classes call.
 */
public class DefaultSurfaceProcessor {
    final DynamicRange dynamicRange;
    final List<PendingSnapshot> pendingSnapshots = new ArrayList<>();
    final Set<SurfaceOutput> outputs = new LinkedHashSet<>();
    SurfaceRequest input;
    boolean initialized;
    boolean released;

    public DefaultSurfaceProcessor(DynamicRange dynamicRange) {
        this.dynamicRange = dynamicRange;
    }

    /** A snapshot asked for and not taken yet. */
    public static final class PendingSnapshot {
        final int jpegQuality;
        final int rotationDegrees;
        final CallbackToFutureAdapter.Completer<Void> completer;

        public PendingSnapshot(int jpegQuality, int rotationDegrees, CallbackToFutureAdapter.Completer<Void> completer) {
            this.jpegQuality = jpegQuality;
            this.rotationDegrees = rotationDegrees;
            this.completer = completer;
        }
    }

    public static void a(DefaultSurfaceProcessor processor, PendingSnapshot snapshot) {
        // Queued snapshots are never taken here, since no frame is ever drawn, so their completers
        // stay pending. CameraX takes the snapshot from a rendered frame and then completes it.
        processor.pendingSnapshots.add(snapshot);
    }

    /** Snapshot: queued on the processor, or failed when it is released. */
    public static Object e(DefaultSurfaceProcessor processor, int jpegQuality, int rotationDegrees,
            CallbackToFutureAdapter.Completer<Void> completer) {
        PendingSnapshot snapshot = new PendingSnapshot(jpegQuality, rotationDegrees, completer);
        m(processor, () -> a(processor, snapshot),
                () -> completer.setException(new Exception("Failed to snapshot: OpenGLRenderer not ready.")));
        return "DefaultSurfaceProcessor#snapshot";
    }

    public static void g(DefaultSurfaceProcessor processor, SurfaceOutput output) {
        processor.outputs.add(output);
    }

    /** Init: the renderer is ready for the given range, or fails when the processor is released. */
    public static Object i(DefaultSurfaceProcessor processor, DynamicRange dynamicRange, Map<?, ?> shaderOverrides,
            CallbackToFutureAdapter.Completer<Void> completer) {
        m(processor, () -> {
            processor.initialized = true;
            completer.set(null);
        }, () -> completer.setException(new IllegalStateException("Processor is released.")));
        return "Init GlRenderer";
    }

    /** The empty fallback. */
    public static void j() {
    }

    public static void l(DefaultSurfaceProcessor processor, SurfaceRequest request) {
        processor.input = request;
    }

    public static void m(DefaultSurfaceProcessor processor, Runnable task, Runnable fallback) {
        if (processor.released) {
            fallback.run();
        } else {
            task.run();
        }
    }
}
