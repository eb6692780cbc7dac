package com.calverex.smart.android.common.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background threads: one single thread on which tasks run in the order given.
 */
public final class ThingExecutor {
    private static final ThingExecutor INSTANCE = new ThingExecutor();
    /**
     * One thread, so tasks never overlap and run in submission order. A task that blocks holds up
     * all later ones.
     */
    private final ExecutorService singleThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ThingExecutor-single");
        // A daemon thread, so a pending task does not keep the process from exiting.
        thread.setDaemon(true);
        return thread;
    });

    private ThingExecutor() {
    }

    public static ThingExecutor getInstance() {
        return INSTANCE;
    }

    public void executeSingleThread(Runnable runnable) {
        singleThread.execute(runnable);
    }
}
