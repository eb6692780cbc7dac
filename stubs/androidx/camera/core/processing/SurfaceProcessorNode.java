package androidx.camera.core.processing;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for CameraX (androidx.camera:camera-core/camera2/lifecycle, not served by the Maven registry here): the node that runs a surface processor between one input edge and its output edges;
 * a connects an output entry to the input edge.
 */
public class SurfaceProcessorNode {
    SurfaceEdge input;
    final Map<Object, SurfaceEdge> outputs = new LinkedHashMap<>();

    public static void a(SurfaceProcessorNode node, SurfaceEdge input, Map.Entry<?, ?> output) {
        node.input = input;
        node.outputs.put(output.getKey(), (SurfaceEdge) output.getValue());
    }
}
