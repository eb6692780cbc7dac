/*
 * Runnable that carries a WifiScanManager and a list to one of two static entry points chosen by
 * mode: 0 hands the list to notifyResult for delivery to the callback, and any other mode sends
 * raw scan results to dispatchFilteredResult for filtering.
 */
package com.calverex.smart.android.common.scanhelper;

import java.util.List;

public final /* synthetic */ class ResultDispatchRunnable implements Runnable
{
    public final /* synthetic */ WifiScanManager manager;
    public final int mode;
    public final /* synthetic */ List results;

    public /* synthetic */ ResultDispatchRunnable(final WifiScanManager manager, final List results, final int mode) {
        this.mode = mode;
        this.manager = manager;
        this.results = results;
    }

    public final void run() {
        switch (this.mode) {
            default: {
                WifiScanManager.dispatchFilteredResult(this.manager, this.results);
                return;
            }
            case 0: {
                WifiScanManager.notifyResult(this.manager, this.results);
            }
        }
    }
}
