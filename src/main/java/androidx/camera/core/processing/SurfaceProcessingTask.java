/*
 * A task is built once with its kind, target and argument, and does its work only when an executor
 * or thread later calls run(). The fields are final, so the bound call cannot change after
 * construction. Kinds 0, 2 and 3 go to DefaultSurfaceProcessor, kind 1 to SurfaceOutputImpl, and
 * kind 4 and every other value to SurfaceProcessorWithExecutor.
 */
package androidx.camera.core.processing;

import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.SurfaceRequest;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Runnable tying a target and one argument to one of six static calls chosen by kind; target and
 * argument are cast per case.
 */
public final class SurfaceProcessingTask implements Runnable {
    public final Object target;
    public final Object argument;
    // Selects which of the bound calls run() makes.
    public final int kind;

    public SurfaceProcessingTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        // A target or argument of the wrong class for its kind throws ClassCastException here,
        // when run() executes, not when the task is built.
        switch(this.kind) {
            case 0:
                DefaultSurfaceProcessor.a(((DefaultSurfaceProcessor) this.target), ((DefaultSurfaceProcessor.PendingSnapshot) this.argument));
                break;
            case 1:
                SurfaceOutputImpl.d(((SurfaceOutputImpl) this.target), ((AtomicReference) this.argument));
                break;
            case 2:
                DefaultSurfaceProcessor.l(((DefaultSurfaceProcessor) this.target), ((SurfaceRequest) this.argument));
                break;
            case 3:
                DefaultSurfaceProcessor.g(((DefaultSurfaceProcessor) this.target), ((SurfaceOutput) this.argument));
                break;
            case 4:
                SurfaceProcessorWithExecutor.b(((SurfaceProcessorWithExecutor) this.target), ((SurfaceRequest) this.argument));
                break;
            // Any kind other than 0 to 4 lands here, so a negative or unknown kind still makes
            // this last call.
            default:
                SurfaceProcessorWithExecutor.a(((SurfaceProcessorWithExecutor) this.target), ((SurfaceOutput) this.argument));
                break;
        }
    }
}
