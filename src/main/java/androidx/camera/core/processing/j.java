package androidx.camera.core.processing;

/**
 * Runnable that invokes one of two edge callbacks on b, chosen by a.
 */
public final class j implements Runnable {
    public final SurfaceEdge b;
    // Selects which of the edge calls run() makes.
    public final int a;

    public j(SurfaceEdge edge, int kind) {
        this.a = kind;
        this.b = edge;
    }

    @Override
    public void run() {
        switch(this.a) {
            case 0:
                SurfaceEdge.a(this.b);
                break;
            // Any kind other than 0 runs the second callback.
            default:
                SurfaceEdge.b(this.b);
                break;
        }
    }
}
