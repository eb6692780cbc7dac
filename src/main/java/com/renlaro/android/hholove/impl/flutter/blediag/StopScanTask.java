/*
 * Stops the BLE scan registered with the stored callback by calling stopScan on the stored
 * scanner. Both kind branches do the same, so kind has no effect. client.getClass() only
 * dereferences the client, so a null client throws before the scan is stopped.
 */
package com.renlaro.android.hholove.impl.flutter.blediag;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;

import java.util.UUID;

public final class StopScanTask implements Runnable {
    public final int kind;
    public final BleDiagClient client;
    public final BluetoothLeScanner scanner;
    public final ScanCallback callback;

    public StopScanTask(BleDiagClient client, BluetoothLeScanner scanner, ScanCallback callback, int kind) {
        this.kind = kind;
        this.client = client;
        this.scanner = scanner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        ScanCallback callback = this.callback;
        BluetoothLeScanner scanner = this.scanner;
        BleDiagClient client = this.client;
        switch (kind) {
            case 0:
                UUID uuid = BleDiagClient.SERVICE_UUID;
                client.getClass();
                scanner.stopScan(callback);
                return;
            default:
                uuid = BleDiagClient.SERVICE_UUID;
                client.getClass();
                scanner.stopScan(callback);
                return;
        }
    }
}
