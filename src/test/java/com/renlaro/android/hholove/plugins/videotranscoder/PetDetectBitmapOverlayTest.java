/*
 * Checks that PetDetectBitmapOverlay draws a segment's boxes into a bitmap of the size given to
 * configure. The boxes are rotated by the 90 degrees of the FrameGeometry, and a box that lands
 * outside the bitmap is not drawn. The bitmap is asked for at a time inside the segment.
 */
package com.renlaro.android.hholove.plugins.videotranscoder;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import androidx.media3.common.util.Size;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PetDetectBitmapOverlayTest {

    @Test
    public void boxesAreRotatedIntoDisplaySpaceAndClamped() {
        ArrayList<BurnTarget> targets = new ArrayList<>();
        targets.add(new BurnTarget(4f, 4f, 16f, 8f));
        targets.add(new BurnTarget(-40f, 0f, 30f, 30f));
        // The segment draws opaque red outlines 2 wide.
        BurnSegment segment = new BurnSegment(0, 1000, 2f, 0xFFFF0000, targets);
        PetDetectBitmapOverlay overlay =
                new PetDetectBitmapOverlay(List.of(segment), new FrameGeometry(64, 32, 32, 64, 90));
        overlay.configure(new Size(32, 64));

        Bitmap bitmap = overlay.getBitmap(500_000);

        assertEquals(32, bitmap.getWidth());
        assertEquals(64, bitmap.getHeight());
        // Rotation 90 maps (x 4, y 4, w 16, h 8) to (x 4, y 64 - 4 - 16 = 44, w 8, h 16).
        assertEquals(0xFFFF0000, bitmap.getPixel(5, 44));
        // Both pixels lie on the outline of the rotated box, which spans x 4 to 12 and y 44 to 60.
        assertEquals(0xFFFF0000, bitmap.getPixel(11, 59));
        // The box's center stays empty because only the outline is drawn.
        assertEquals(0, bitmap.getPixel(8, 52));
        // The second box, rotated to y 64 - (-40) - 30 = 74, lies below the display and is dropped.
        assertEquals(0, bitmap.getPixel(1, 63));
    }
}
