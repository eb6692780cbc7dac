package androidx.camera.core.processing;

/**
 * Runnable that invokes one of two edge callbacks on edge, chosen by kind.
 */
public final class SurfaceEdgeTask implements Runnable {
    public final SurfaceEdge edge;
    // Selects which of the edge calls run() makes.
    public final int kind;

    /**
     * Unlike SurfaceProcessingTask, kind comes last here.
     */
    public SurfaceEdgeTask(SurfaceEdge edge, int kind) {
        this.kind = kind;
        this.edge = edge;
    }

    @Override
    public void run() {
        switch(this.kind) {
            case 0:
                // Only 0 selects a; the constructor does not check kind.
                SurfaceEdge.a(this.edge);
                break;
            // Any kind other than 0 runs the second callback.
            default:
                SurfaceEdge.b(this.edge);
                break;
        }
    }
}
