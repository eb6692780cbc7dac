/*
 * Holds two objects and an int fixed at construction, and forwards them to one of three callback
 * interfaces: a synchronization critical section, a listener-set event and a cache-manager task.
 * Within invoke() and run(), kind picks which call is made. Each entry point casts first and
 * second to the types its branch expects, so a caller must pair kind with matching argument types
 * or a ClassCastException follows. All fields are final and set once, so an instance can be queued
 * and run later with no further setup.
 */
package app.dispatch;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.calverex.sdk.device.cache.SmartCacheEntityManager;
import com.calverex.sdk.device.cache.SmartCacheRelationManager;

import java.util.HashSet;

public final class ArgBoundCallback implements SmartCacheRelationManager.bdpdqbp, ListenerSet.Event, SynchronizationGuard.CriticalSection {
    public final Object first;
    public final int value;
    public final Object second;
    // selects which call invoke() and run() make
    public final int kind;

    /**
     * Takes the int value first and kind second, and stores the String as second, so this form
     * suits the run() branches that read second as a String (kind 0 and the default).
     */
    public ArgBoundCallback(int i, int i2, String str, Object obj) {
        this.kind = i2;
        this.first = obj;
        this.value = i;
        this.second = str;
    }

    /**
     * Ignores kind; it calls uploader.d.b with the context and value + 1, so a stored value of 2
     * passes 3, and it always returns null.
     */
    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public Object execute() {
        Uploader uploader = (Uploader) this.first;
        TransportContext transportContext = (TransportContext) this.second;
        uploader.d.b(transportContext, this.value + 1);
        return null;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public void invoke(Object obj) {
        switch (this.kind) {
            // Kind 3 notifies both the one-argument and the three-argument discontinuity
            // callbacks, in that order, with the same reason value.
            case 3:
                Player.PositionInfo positionInfo = (Player.PositionInfo) this.first;
                Player.PositionInfo positionInfo2 = (Player.PositionInfo) this.second;
                Player.Listener listener = (Player.Listener) obj;
                listener.onPositionDiscontinuity(this.value);
                listener.onPositionDiscontinuity(positionInfo, positionInfo2, this.value);
                break;
            // Every kind other than 3 treats first as an analytics event time and second as a
            // media item, with value passed as the third argument.
            default:
                ((AnalyticsListener) obj).onMediaItemTransition((AnalyticsListener.EventTime) this.first, (MediaItem) this.second, this.value);
                break;
        }
    }

    @Override // com.calverex.sdk.device.cache.SmartCacheRelationManager.bdpdqbp
    public Object run() {
        switch (this.kind) {
            case 0:
                return SmartCacheEntityManager.e((SmartCacheEntityManager) this.first, this.value, (String) this.second);
            // Kind 1 needs a HashSet in second and passes value after it, unlike the other
            // branches, which pass value before the second argument.
            case 1:
                return SmartCacheEntityManager.f((SmartCacheEntityManager) this.first, (HashSet) this.second, this.value);
            // Covers every kind except 0 and 1, so second must hold a String here as well.
            default:
                return SmartCacheRelationManager.b((SmartCacheRelationManager) this.first, this.value, (String) this.second);
        }
    }

    /**
     * Kind is the third argument here; first and second can be any objects, which suits the kind 1
     * set argument and the analytics branch of invoke().
     */
    public ArgBoundCallback(int i, Object obj, int i2, Object obj2) {
        this.kind = i2;
        this.first = obj;
        this.second = obj2;
        this.value = i;
    }

    /**
     * Always sets kind 3, so invoke() takes the position-discontinuity branch with the old and new
     * positions as first and second.
     */
    public ArgBoundCallback(Player.PositionInfo positionInfo, Player.PositionInfo positionInfo2, int i) {
        this.kind = 3;
        this.value = i;
        this.first = positionInfo;
        this.second = positionInfo2;
    }
}
