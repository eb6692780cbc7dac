// Stand-in for Media3's BitmapOverlay (media3-effect is not served): a bitmap drawn over each
// video frame; the stand-in Transformer asks it for the bitmap of each frame and blends it in.
package androidx.media3.effect;

import android.graphics.Bitmap;
import androidx.media3.common.util.Size;

public abstract class BitmapOverlay {

    public abstract Bitmap getBitmap(long presentationTimeUs);

    /** Called once with the size of the frames the overlay is drawn on (display orientation). */
    public void configure(Size videoSize) {
    }

    public OverlaySettings getOverlaySettings(long presentationTimeUs) {
        return new OverlaySettings.Builder().build();
    }

    public void release() {
    }
}
