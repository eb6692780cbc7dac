/*
 * Issues one GATT request and stores in result[0] whether Android accepted it. Kind 0 starts
 * service discovery; any other kind requests an MTU of 247. Completion arrives later through the
 * GATT callback.
 */
package com.renlaro.android.hholove.impl.flutter.blediag;

import android.bluetooth.BluetoothGatt;

import java.util.UUID;

public final class GattRequestTask implements Runnable {
    public final int kind;
    public final boolean[] result;
    public final BluetoothGatt gatt;

    public GattRequestTask(boolean[] result, BluetoothGatt gatt, int kind) {
        this.kind = kind;
        this.result = result;
        this.gatt = gatt;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        BluetoothGatt gatt = this.gatt;
        boolean[] result = this.result;
        switch (kind) {
            case 0:
                UUID uuid = BleDiagClient.SERVICE_UUID;
                result[0] = gatt.discoverServices();
                return;
            default:
                uuid = BleDiagClient.SERVICE_UUID;
                result[0] = gatt.requestMtu(247);
                return;
        }
    }
}
