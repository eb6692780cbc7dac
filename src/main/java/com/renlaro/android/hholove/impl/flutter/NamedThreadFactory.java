/*
 * Creates executor threads, choosing the thread name by the threadType fixed at construction, so
 * each pool's threads can be told apart in stack dumps and logs.
 */
package com.renlaro.android.hholove.impl.flutter;

import com.renlaro.android.hholove.sls.DynamicSlsConfigManager;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int threadType;

    public NamedThreadFactory(int threadType) {
        this.threadType = threadType;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        switch (threadType) {
            case 0:
                return new Thread(runnable, "petcam-p2p-cat-infer");
            case 1:
                return new Thread(runnable, "petcam-p2p-detect");
            case 2:
                return new Thread(runnable, "petcam-playback-frame-sampler");
            case 3:
                // Type 3 leaves thread creation, including its name, entirely to
                // DynamicSlsConfigManager.
                return DynamicSlsConfigManager.newRefreshThread(runnable);
            case 4:
                // StreamPlayManager's file reader thread (not in the build yet).
                Thread reader = new Thread(runnable, "AudioStream-FileReader");
                reader.setPriority(Thread.NORM_PRIORITY);
                return reader;
            default:
                // Any type without its own case, including negatives, falls back to this name.
                return new Thread(runnable, "CallModuleThread");
        }
    }
}
