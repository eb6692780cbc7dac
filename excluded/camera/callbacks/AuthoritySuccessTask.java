/*
 * Forwards each frame of a value animation to one of two static animation routines, passing along
 * the layout parameters, offset, fraction and layout captured at construction so every frame
 * reuses the same inputs.
 */
package camera.callbacks;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.calverex.smart.camera.middleware.dddddqd;
import com.calverex.smart.camera.middleware.widget.PositioningDragView;

public final class AuthoritySuccessTask implements ValueAnimator.AnimatorUpdateListener {
    public final FrameLayout layout;
    public final RelativeLayout.LayoutParams params;
    public final float fraction;
    public final int offset;
    // Selects which view's animation step is run
    public final int type;

    public AuthoritySuccessTask(RelativeLayout.LayoutParams params, int offset, float fraction, FrameLayout layout, int type) {
        this.type = type;
        this.params = params;
        this.offset = offset;
        this.fraction = fraction;
        this.layout = layout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Only type 0 goes to dddddqd.bdpdqbp; every other value falls to PositioningDragView.a,
        // and the layout must really be the class it is cast to or the frame throws
        // ClassCastException.
        switch (this.type) {
            case 0:
                dddddqd.bdpdqbp(this.params, this.offset, this.fraction, (dddddqd) this.layout, valueAnimator);
                return;
            default:
                PositioningDragView.a(this.params, this.offset, this.fraction, (PositioningDragView) this.layout, valueAnimator);
                return;
        }
    }
}
