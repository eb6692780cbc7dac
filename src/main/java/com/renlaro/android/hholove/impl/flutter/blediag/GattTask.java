/*
 * Performs one GATT operation chosen by kind, casting the three Object fields differently for each
 * case. Kind 0 enables local notifications on a characteristic, and kind 1 writes a descriptor.
 * Kind 2 opens a connection and stores the new BluetoothGatt in client.gatt. Any other kind writes
 * the client's write characteristic. Except for kind 2, each case stores in the boolean array's
 * first element whether Android accepted the call.
 */
package com.renlaro.android.hholove.impl.flutter.blediag;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

public final class GattTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object slot;
    public final Object handle;

    // Writes the client's write characteristic through the given GATT
    public GattTask(BleDiagClient client, boolean[] slot, BluetoothGatt handle) {
        this.kind = 3;
        this.target = client;
        this.slot = slot;
        this.handle = handle;
    }

    /**
     * Arguments are taken in the order slot, kind, handle, target. For kind 2, slot is the client,
     * handle the device and target the callback.
     */
    public GattTask(Object slot, int kind, Object handle, Object target) {
        this.kind = kind;
        this.slot = slot;
        this.handle = handle;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object handle = this.handle;
        Object slot = this.slot;
        Object target = this.target;
        switch (kind) {
            case 0: {
                boolean[] result = (boolean[]) slot;
                BluetoothGatt gatt = (BluetoothGatt) handle;
                BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) target;
                UUID uuid = BleDiagClient.SERVICE_UUID;
                // This only turns on local delivery of notifications; the peripheral learns of it
                // through a descriptor write, such as kind 1 performs.
                result[0] = gatt.setCharacteristicNotification(characteristic, true);
                return;
            }
            case 1: {
                boolean[] result = (boolean[]) slot;
                BluetoothGatt gatt = (BluetoothGatt) handle;
                BluetoothGattDescriptor descriptor = (BluetoothGattDescriptor) target;
                UUID uuid = BleDiagClient.SERVICE_UUID;
                result[0] = gatt.writeDescriptor(descriptor);
                return;
            }
            case 2: {
                BleDiagClient client = (BleDiagClient) slot;
                BluetoothDevice device = (BluetoothDevice) handle;
                BluetoothGattCallback callback = (BluetoothGattCallback) target;
                // autoConnect false requests a direct connection attempt; connection state changes
                // arrive later through the callback.
                client.gatt = device.connectGatt(client.context, false, callback);
                return;
            }
            default: {
                BleDiagClient client = (BleDiagClient) target;
                ((boolean[]) slot)[0] = ((BluetoothGatt) handle).writeCharacteristic(client.writeCharacteristic);
                return;
            }
        }
    }
}
