/*
 * Waits for the first BLE device that a scan reports to a BleDiagClient: the device is stored in
 * the client's scannedDevice and a latch shared with the scan starter is counted down. A scan
 * failure records a "scan" failure with the error code and counts the same latch down, so the
 * waiter wakes in both cases.
 */
package com.renlaro.android.hholove.impl.flutter.blediag;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import java.util.List;
import java.util.concurrent.CountDownLatch;

class BleDiagAddressScanCallback extends ScanCallback {
    public final BleDiagClient this$0;
    public final CountDownLatch val$doneLatch;

    public BleDiagAddressScanCallback(final BleDiagClient this$0, final CountDownLatch val$doneLatch) {
        super();
        this.this$0 = this$0;
        this.val$doneLatch = val$doneLatch;
    }

    @Override
    public final void onBatchScanResults(final List<ScanResult> list) {
        if (list != null) {
            // Batched results go through onScanResult one at a time, and the loop stops once a
            // device is stored.
            for (final ScanResult scanResult : list) {
                this.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult);
                if (this.this$0.scannedDevice != null) {
                    break;
                }
            }
        }
    }

    @Override
    public final void onScanFailed(final int n) {
        this.this$0.recordFailure("scan", 0, n, 0L, 0, "scan_failed");
        this.val$doneLatch.countDown();
    }

    @Override
    public final void onScanResult(final int n, final ScanResult scanResult) {
        if (scanResult != null && scanResult.getDevice() != null) {
            this.this$0.scannedDevice = scanResult.getDevice();
            this.val$doneLatch.countDown();
        }
    }
}
