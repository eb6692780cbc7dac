/*
 * Supplies the P2P layer's log, statistics events, native library loader and executor through one
 * static DefaultBuilder, so every caller of getP2PBuilder shares the same instances. The log
 * forwards each line to the SDK's L logger until setLogEnabled(false) is called, the loader is
 * System.loadLibrary, and the executor is a cached thread pool.
 */
package com.calverex.smart.p2p;

import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.p2p.toolkit.api.IBuilder;
import com.calverex.smart.p2p.toolkit.api.ILibLoader;
import com.calverex.smart.p2p.toolkit.api.ILog;
import com.calverex.smart.p2p.toolkit.api.IStatEvent;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The P2P layer's builder: the SDK's log facade (while enabled), the statistics events written to
 * that log, System.loadLibrary and one shared thread pool.
 */
public final class ThingP2PSdk {
    /**
     * Built once when the class loads, so the log switch and the thread pool are shared
     * process-wide.
     */
    private static final IBuilder BUILDER = new DefaultBuilder();

    private ThingP2PSdk() {
    }

    public static IBuilder getP2PBuilder() {
        return BUILDER;
    }

    private static final class DefaultBuilder implements IBuilder {
        private final IStatEvent statEvent = new StatEventImpl();
        /**
         * A cached pool creates threads on demand with no upper limit and reuses idle ones;
         * nothing here shuts it down.
         */
        private final ExecutorService threadPool = Executors.newCachedThreadPool();
        /**
         * The method reference implements ILibLoader, so a missing library fails in
         * System.loadLibrary itself.
         */
        private final ILibLoader libLoader = System::loadLibrary;
        private final ILog log = new ILog() {
            // Starts enabled; volatile so turning it off on one thread stops logging from every
            // thread.
            private volatile boolean enabled = true;

            @Override
            public void d(String tag, String msg) {
                if (enabled) {
                    L.d(tag, msg);
                }
            }

            @Override
            public void i(String tag, String msg) {
                if (enabled) {
                    L.i(tag, msg);
                }
            }

            @Override
            public void e(String tag, String msg) {
                if (enabled) {
                    L.e(tag, msg);
                }
            }

            @Override
            public void setLogEnabled(boolean enabled) {
                this.enabled = enabled;
            }
        };

        @Override
        public ILog getILog() {
            return log;
        }

        @Override
        public IStatEvent getIStatEvent() {
            return statEvent;
        }

        @Override
        public ILibLoader getILibLoader() {
            return libLoader;
        }

        @Override
        public Executor getThreadPool() {
            return threadPool;
        }
    }
}
