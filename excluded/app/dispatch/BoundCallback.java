/*
 * Binds one target object and an int, then forwards them from four interface methods, each casting
 * the target to its own type. Kind picks the call only in bdpdqbp() and invoke(); run() and
 * perform() ignore it. The flag, listener, view and command arguments come from the caller and are
 * passed through unchanged.
 */
package app.dispatch;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.ListenerSet;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.calverex.sdk.device.cache.SmartCacheEntityManager;
import com.calverex.sdk.device.cache.SmartCacheRelationManager;
import com.calverex.sdk.device.pdpqqpp;
import com.calverex.sdk.device.pqpbdqq;
import com.calverex.sdk.device.qbqpbbd;

public final class BoundCallback implements SmartCacheRelationManager.bdpdqbp, ListenerSet.Event, AccessibilityViewCommand, pqpbdqq.pdqppqb {
    public final Object target;
    public final int value;
    // selects which call bdpdqbp() and invoke() make
    public final int kind;

    /**
     * Arguments are target, value, then kind.
     */
    public BoundCallback(Object obj, int i, int i2) {
        this.kind = i2;
        this.target = obj;
        this.value = i;
    }

    @Override // com.calverex.sdk.device.pqpbdqq.pdqppqb
    public void bdpdqbp(boolean z) {
        switch (this.kind) {
            // Kind 4 sends the flag to pdpqqpp with value; any other kind sends it to qbqpbbd, so
            // the target type must match the kind.
            case 4:
                pdpqqpp.b((pdpqqpp) this.target, this.value, z);
                break;
            default:
                qbqpbbd.a((qbqpbbd) this.target, this.value, z);
                break;
        }
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public void invoke(Object obj) {
        switch (this.kind) {
            case 1:
                ((Player.Listener) obj).onMediaItemTransition((MediaItem) this.target, this.value);
                break;
            // Any kind other than 1 reads the timeline from a SimpleBasePlayer.State target and
            // passes value as the change reason.
            default:
                ((Player.Listener) obj).onTimelineChanged(((SimpleBasePlayer.State) this.target).timeline, this.value);
                break;
        }
    }

    /**
     * Ignores kind; the target must be a SmartCacheEntityManager.
     */
    @Override // com.calverex.sdk.device.cache.SmartCacheRelationManager.bdpdqbp
    public Object run() {
        return SmartCacheEntityManager.b((SmartCacheEntityManager) this.target, this.value);
    }

    /**
     * Ignores kind; the target must be a SideSheetBehavior, and its result is returned as the
     * command's outcome.
     */
    @Override // androidx.core.view.accessibility.AccessibilityViewCommand
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments commandArguments) {
        return SideSheetBehavior.a((SideSheetBehavior) this.target, this.value, view, commandArguments);
    }
}
