/*
 * Stores one target and two ints and has no kind field: each of the four interface methods casts
 * the target to a different class. An instance therefore works only through the entry point whose
 * cast matches its target, and the others throw ClassCastException. Both ints are always passed in
 * the order first, then second.
 */
package app.dispatch;

import android.view.View;
import android.view.ViewGroup;

import androidx.camera.core.processing.DefaultSurfaceProcessor;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

import com.google.android.material.search.SearchView;
import com.calverex.sdk.device.cache.SmartCacheRelationManager;

public final class ResolverBinding implements SmartCacheRelationManager.bdpdqbp, CallbackToFutureAdapter.Resolver, ListenerSet.Event, OnApplyWindowInsetsListener {
    public final Object target;
    public final int first;
    public final int second;

    /**
     * Arguments are target, then the two ints in the order they are forwarded.
     */
    public ResolverBinding(Object obj, int i, int i2) {
        this.target = obj;
        this.first = i;
        this.second = i2;
    }

    /**
     * The target must be a DefaultSurfaceProcessor; the completer is handed on so that call can
     * complete the future, and its return value becomes the resolver's tag.
     */
    @Override // androidx.concurrent.futures.CallbackToFutureAdapter.Resolver
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        return DefaultSurfaceProcessor.e((DefaultSurfaceProcessor) this.target, this.first, this.second, completer);
    }

    /**
     * The target must be an analytics event time; per the listener's signature, first and second
     * arrive as the new surface width and height.
     */
    @Override // androidx.media3.common.util.ListenerSet.Event
    public void invoke(Object obj) {
        ((AnalyticsListener) obj).onSurfaceSizeChanged((AnalyticsListener.EventTime) this.target, this.first, this.second);
    }

    /**
     * The target must be margin layout parameters; the view and insets come from the framework,
     * and the returned insets are whatever SearchView.b gives back.
     */
    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        return SearchView.b((ViewGroup.MarginLayoutParams) this.target, this.first, this.second, view, windowInsetsCompat);
    }

    /**
     * The target must be a SmartCacheRelationManager.
     */
    @Override // com.calverex.sdk.device.cache.SmartCacheRelationManager.bdpdqbp
    public Object run() {
        return SmartCacheRelationManager.c((SmartCacheRelationManager) this.target, this.first, this.second);
    }
}
