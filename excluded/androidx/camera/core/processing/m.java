/*
 * Holds two ints and a target object and, on run(), passes them to one of three calls chosen by
 * the kind a. The ints always go in the order b then c, but the target comes first in two branches
 * and last in the window-area one.
 */
package androidx.camera.core.processing;

import androidx.window.area.WindowAreaControllerImpl;

import com.calverex.sdk.device.pdpqqpp$pdqppqb;

public final class m implements Runnable {
    public final int b;
    public final Object d;
    // Selects which of the bound calls run() makes.
    public final int a;
    public final int c;

    /**
     * The kind is the third parameter, after the two ints.
     */
    public m(int first, int second, int kind, Object target) {
        this.a = kind;
        this.d = target;
        this.b = first;
        this.c = second;
    }

    /**
     * Fixes the kind at 1 so that run() takes the window-area branch.
     */
    public m(int first, int second, WindowAreaControllerImpl.RearDisplayPresentationSessionConsumer consumer) {
        this.a = 1;
        this.b = first;
        this.c = second;
        this.d = consumer;
    }

    @Override
    public void run() {
        switch(this.a) {
            case 0:
                SurfaceEdge.c(((SurfaceEdge) this.d), this.b, this.c);
                break;
            case 1:
                WindowAreaControllerImpl.RearDisplayPresentationSessionConsumer.a(this.b, this.c, ((WindowAreaControllerImpl.RearDisplayPresentationSessionConsumer) this.d));
                break;
            // Any kind other than 0 and 1 reaches this call.
            default:
                pdpqqpp$pdqppqb.b(((pdpqqpp$pdqppqb) this.d), this.b, this.c);
                break;
        }
    }
}
