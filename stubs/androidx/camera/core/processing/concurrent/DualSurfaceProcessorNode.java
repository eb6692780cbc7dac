package androidx.camera.core.processing.concurrent;

/**
 * Stand-in for CameraX (androidx.camera:camera-core/camera2/lifecycle, not served by the Maven registry here): the node that feeds a DualSurfaceProcessor; a is its release, which releases the
 * processor.
 */
public class DualSurfaceProcessorNode {
    final DualSurfaceProcessor processor;

    public DualSurfaceProcessorNode(DualSurfaceProcessor processor) {
        this.processor = processor;
    }

    public static void a(DualSurfaceProcessorNode node) {
        DualSurfaceProcessor.d(node.processor);
    }
}
