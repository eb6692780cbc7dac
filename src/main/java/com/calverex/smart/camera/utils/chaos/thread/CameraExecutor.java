package com.calverex.smart.camera.utils.chaos.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a camera's work in posting order on one thread of its own, named by the caller.
 */
public final class CameraExecutor implements Executor {
    private final ExecutorService service;

    public CameraExecutor(String name) {
        this.service = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, name);
            // A daemon thread doesn't hold the process open if quite is never called.
            thread.setDaemon(true);
            return thread;
        });
    }

    @Override
    public void execute(Runnable runnable) {
        // After quite this throws RejectedExecutionException, the default for this executor.
        service.execute(runnable);
    }

    /**
     * Ends the thread once the tasks already posted have run; later posts are refused.
     */
    public void quite() {
        service.shutdown();
    }
}
