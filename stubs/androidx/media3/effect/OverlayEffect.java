// Stand-in for Media3's OverlayEffect (media3-effect is not served): the overlays a video effect
// draws over each frame, in order.
package androidx.media3.effect;

import androidx.media3.common.Effect;
import java.util.ArrayList;
import java.util.List;

public final class OverlayEffect implements Effect {

    public final List<BitmapOverlay> overlays;

    public OverlayEffect(List<? extends BitmapOverlay> overlays) {
        this.overlays = new ArrayList<>(overlays);
    }
}
