/*
 * Dispose hook for the scan Observable: cancelling the subscription stops the raw BLE scan in
 * BleScanRawObserver.
 */
package com.renlaro.android.hholove.impl.model;

import io.reactivex.rxjava3.functions.Cancellable;

public final class ScanCancellable implements Cancellable {
    @Override
    public final void cancel() {
        BleScanRawObserver.stopScan();
    }
}
