/*
 * Timer task posted when a raw BLE scan starts. After the delay it stops the scan unless a later
 * start has replaced it.
 */
package com.renlaro.android.hholove.impl.model;

public final class ScanTimeoutTask implements Runnable {
    /**
     * The stopCount value captured when the scan started.
     */
    public final int scanId;

    public ScanTimeoutTask(int scanId) {
        this.scanId = scanId;
    }

    @Override
    public final void run() {
        int scanId = this.scanId;
        synchronized (BleScanRawObserver.class) {
            // Only stop the scan that scheduled this task.
            if (BleScanRawObserver.scanning && BleScanRawObserver.stopCount == scanId) {
                BleScanRawObserver.stopScan();
            }
        }

    }
}
