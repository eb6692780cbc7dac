/*
 * Runnable that calls one of two static WifiScanManager entry points by mode: 0 runs the scan
 * timeout, and any other value persists the 2.4 GHz cache; the 15-second timeout and the cache
 * save both use it.
 */
package com.calverex.smart.android.common.scanhelper;

public final /* synthetic */ class ScanTaskRunnable implements Runnable
{
    public final /* synthetic */ WifiScanManager manager;
    public final int mode;

    public /* synthetic */ ScanTaskRunnable(final WifiScanManager manager, final int mode) {
        this.mode = mode;
        this.manager = manager;
    }

    public final void run() {
        switch (this.mode) {
            default: {
                WifiScanManager.persistWifiCache(this.manager);
                return;
            }
            case 0: {
                WifiScanManager.runTimeout(this.manager);
            }
        }
    }
}
