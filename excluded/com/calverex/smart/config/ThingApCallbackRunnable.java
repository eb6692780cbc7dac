/*
 * Defers one of four static callback-invoking methods to whichever thread runs it. The action code
 * given at construction picks a ThingAPConfig or ThingApForTlsPresenter method, and that method
 * receives the stored callback.
 */
package com.calverex.smart.config;

import com.calverex.smart.config.optimized.ThingApForTlsPresenter;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

public final class ThingApCallbackRunnable implements Runnable {
    public final int action;
    public final IThingResultCallback callback;

    public ThingApCallbackRunnable(IThingResultCallback iThingResultCallback, int action) {
        this.action = action;
        this.callback = iThingResultCallback;
    }

    @Override
    public final void run() {
        // Codes 0 and 1 go to ThingAPConfig and 2 goes to the presenter. Any other value, 3 or
        // negative alike, falls through to the presenter's pending-result method.
        switch (this.action) {
            case 0:
                ThingAPConfig.invokeResultCallback(this.callback);
                return;
            case 1:
                ThingAPConfig.invokePendingResultCallback(this.callback);
                return;
            case 2:
                ThingApForTlsPresenter.invokeResultCallback(this.callback);
                return;
            default:
                ThingApForTlsPresenter.invokePendingResultCallback(this.callback);
                return;
        }
    }
}
