/*
 * Holds one object, one long and one further object so that a single instance can be handed to any
 * of four callback interfaces. Each callback casts the stored fields to the types it needs and
 * forwards them, with its own argument, to one call. The caller decides which callback runs, so an
 * instance built for one purpose throws ClassCastException if invoked through another.
 */
package androidx.camera.core.impl.utils.futures;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;

public final class a_2 implements CallbackToFutureAdapter.Resolver, ListenerSet.Event, SynchronizationGuard.CriticalSection, Continuation {
    public final Object b;
    public final long a;
    public final Object c;

    /**
     * The long is the last parameter here but is stored in a.
     */
    public a_2(Object target, Object argument, long value) {
        this.b = target;
        this.a = value;
        this.c = argument;
    }

    /**
     * Typed form for then(), whose casts need b to be a ConfigFetchHandler and c a HashMap.
     */
    public a_2(ConfigFetchHandler handler, long value, HashMap argument) {
        this.b = handler;
        this.a = value;
        this.c = argument;
    }

    /**
     * Hands b as the future, c as the scheduled executor and a as the long to Futures.d, along
     * with the completer.
     */
    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        Object future = Futures.d(((ListenableFuture) this.b), ((ScheduledExecutorService) this.c), this.a, completer);
        return future;
    }

    @Override
    public Object execute() {
        // The value passed on is g.getTime() plus a, so a is an offset from the current reading; a
        // reading of 1000 with a at 500 gives 1500.
        TransportContext transportContext = (TransportContext) this.c;

        ((Uploader) this.b).c.G(((Uploader) this.b).g.getTime() + this.a, transportContext);
        return null;
    }

    /**
     * ListenerSet calls this once for each listener; b is the event time, c the output object and
     * a the long.
     */
    @Override
    public void invoke(Object listener) {
        ((AnalyticsListener) listener).onRenderedFirstFrame(((AnalyticsListener.EventTime) this.b), this.c, this.a);
    }

    @Override
    public Object then(Task task) {
        ConfigFetchHandler configFetchHandler = (ConfigFetchHandler) this.b;

        return ConfigFetchHandler.e(configFetchHandler, this.a, ((HashMap) this.c), task);
    }
}
