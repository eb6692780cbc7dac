package com.calverex.smart.camera.callback;

import androidx.annotation.Keep;

/**
 * A finishable call (a download or a conversion) that also reports its progress.
 */
@Keep
public interface ThingProgressiveCallback extends ThingFinishableCallback {

    /**
     * pos counts out of total; for example, 30 of 120 is a quarter done.
     */
    void onProgress(int pos, int total);
}
