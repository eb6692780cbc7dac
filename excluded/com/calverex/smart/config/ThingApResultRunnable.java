/*
 * Defers delivery of a boolean result to an IResultCallback. The action code picks a ThingAPConfig
 * or ThingApForTlsPresenter dispatcher, which receives the stored flag and callback when this
 * runs.
 */
package com.calverex.smart.config;

import com.calverex.smart.config.optimized.ThingApForTlsPresenter;
import com.calverex.smart.sdk.api.IResultCallback;

public final class ThingApResultRunnable implements Runnable {
    public final int action;
    public final boolean flag;
    public final IResultCallback callback;

    public ThingApResultRunnable(boolean flag, IResultCallback iResultCallback, int action) {
        this.action = action;
        this.flag = flag;
        this.callback = iResultCallback;
    }

    @Override
    public final void run() {
        // Code 0 targets ThingAPConfig and 1 the presenter's dispatchResult; any other value goes
        // to dispatchFinalResult.
        switch (this.action) {
            case 0:
                ThingAPConfig.dispatchResult(this.flag, this.callback);
                return;
            case 1:
                ThingApForTlsPresenter.dispatchResult(this.flag, this.callback);
                return;
            default:
                ThingApForTlsPresenter.dispatchFinalResult(this.flag, this.callback);
                return;
        }
    }
}
