/*
 * Feeds BLE scan results into the client's candidate coordinator as events without duplicates.
 * Each device is keyed by its address, trimmed and upper-cased, or by its toString when the
 * address is empty. A scan failure stores the first error code, clears pending candidates and
 * queues an error event, after which later results are dropped. Coordinator state is always
 * touched while holding the coordinator's lock.
 */
package com.renlaro.android.hholove.impl.flutter.blediag;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

class BleDiagCandidateScanCallback extends ScanCallback {
    public final BleDiagClient this$0;

    public BleDiagCandidateScanCallback(final BleDiagClient this$0) {
        super();
        this.this$0 = this$0;
    }

    @Override
    public final void onBatchScanResults(final List<ScanResult> list) {
        if (list != null) {
            final Iterator<ScanResult> iterator = list.iterator();
            while (iterator.hasNext()) {
                this.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, iterator.next());
            }
        }
    }

    @Override
    public final void onScanFailed(final int errorCode) {
        final BleDiagCandidateCoordinator d = this.this$0.candidateCoordinator;
        synchronized (d) {
            // Only the first failure is recorded. Clearing the queue first leaves the error event
            // as the only queued entry.
            if (d.scanErrorCode == null) {
                d.scanErrorCode = errorCode;
                d.eventQueue.clear();
                d.eventQueue.offer(new BleDiagCandidateCoordinator.Event(null, null, Integer.valueOf(errorCode)));
            }
        }
    }

    @Override
    public final void onScanResult(final int n, final ScanResult scanResult) {
        if (scanResult != null && scanResult.getDevice() != null) {
            final BluetoothDevice device = scanResult.getDevice();
            final String address = device.getAddress();
            String text;
            if (TextUtils.isEmpty((CharSequence) address)) {
                text = device.toString();
            } else {
                text = address;
            }
            final BleDiagCandidateCoordinator d = this.this$0.candidateCoordinator;
            synchronized (d) {
                if (d.scanErrorCode != null) {
                    return;
                }
                String upper;
                if (text != null) {
                    // For example, " aa:bb:cc:dd:ee:ff " and "AA:BB:CC:DD:EE:FF" give the same
                    // key, so that device is queued once.
                    upper = text.trim().toUpperCase(Locale.US);
                    if (upper.length() == 0) {
                        upper = null;
                    }
                }
                else {
                    upper = null;
                }
                if (upper != null) {
                    if (d.seenAddresses.contains(upper)) {
                        return;
                    }
                    if (!d.eventQueue.offer(new BleDiagCandidateCoordinator.Event(device, upper, null))) {
                        return;
                    }
                    // The key is marked as seen only after offer succeeds, so a device the queue
                    // rejected can be offered again on a later result.
                    d.seenAddresses.add(upper);
                }
            }
        }
    }
}
