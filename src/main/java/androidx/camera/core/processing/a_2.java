package androidx.camera.core.processing;

import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.SurfaceRequest;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Runnable tying a target and one argument to one of six static calls chosen by a; b and c are
 * cast per case.
 */
public final class a_2 implements Runnable {
    public final Object b;
    public final Object c;
    // Selects which of the bound calls run() makes.
    public final int a;

    public a_2(int kind, Object target, Object argument) {
        this.a = kind;
        this.b = target;
        this.c = argument;
    }

    @Override
    public void run() {
        switch(this.a) {
            case 0:
                DefaultSurfaceProcessor.a(((DefaultSurfaceProcessor) this.b), ((DefaultSurfaceProcessor.PendingSnapshot) this.c));
                break;
            case 1:
                SurfaceOutputImpl.d(((SurfaceOutputImpl) this.b), ((AtomicReference) this.c));
                break;
            case 2:
                DefaultSurfaceProcessor.l(((DefaultSurfaceProcessor) this.b), ((SurfaceRequest) this.c));
                break;
            case 3:
                DefaultSurfaceProcessor.g(((DefaultSurfaceProcessor) this.b), ((SurfaceOutput) this.c));
                break;
            case 4:
                SurfaceProcessorWithExecutor.b(((SurfaceProcessorWithExecutor) this.b), ((SurfaceRequest) this.c));
                break;
            // Kind 5 and any value above it or below 0 reach this call.
            default:
                SurfaceProcessorWithExecutor.a(((SurfaceProcessorWithExecutor) this.b), ((SurfaceOutput) this.c));
                break;
        }
    }
}
