// Stand-in for the Alibaba (EMAS) crash reporter adapter (not served). There is no crash service:
// once started with the crash reporter plugin, an uncaught exception is written to the Android log
// with the app's key and version, then handed to the handler that was there before.
package com.alibaba.ha.adapter;

import android.util.Log;

import java.util.EnumSet;
import java.util.Set;

public class AliHaAdapter {
    private static final AliHaAdapter INSTANCE = new AliHaAdapter();
    private final Set<Plugin> plugins = EnumSet.noneOf(Plugin.class);
    private boolean debug;
    private AliHaConfig config;

    public static AliHaAdapter getInstance() {
        return INSTANCE;
    }

    public synchronized void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    public void openDebug(Boolean debug) {
        this.debug = Boolean.TRUE.equals(debug);
    }

    public synchronized void start(AliHaConfig config) {
        if (this.config != null || config == null || config.application == null) {
            return;
        }
        this.config = config;
        if (plugins.contains(Plugin.crashreporter)) {
            Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                Log.e("AliHaAdapter", "crash in " + thread.getName() + " (app " + config.appKey + " "
                        + config.appVersion + ", channel " + config.channel + ")", e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            });
        }
        if (debug) {
            Log.d("AliHaAdapter", "started " + plugins + " for " + config.application.getPackageName());
        }
    }
}
