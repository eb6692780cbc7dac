/*
 * Makes a BleDiagPeripheral reachable under Robolectric. Attaching it adds a scan result for the
 * device and installs an interceptor that runs on each GATT connection to that address. The
 * interceptor gives the connection the diag service with a write characteristic and a notify
 * characteristic, and wraps the app's callback. It then posts a connected state change. Each write
 * the app makes is handed to the peripheral, and the frames it returns are cut to the current MTU
 * minus 3 and posted one by one on the main looper as notifications. The MTU is tracked per
 * connection.
 */
package com.renlaro.android.hholove.impl.flutter.blediag;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import devices.blediag.BleDiagPeripheral;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** Launcher/test setup: the air between the phone and a diag peripheral (stubs/devices/blediag). */
public final class BleDiagAir {
    /**
     * The class has only static members and is never instantiated.
     */
    private BleDiagAir() {
    }

    /**
     * Puts the device on the air under Robolectric: it advertises the diag service, and a GATT
     * connection to it carries the app's writes to the device and its frames back as notifications.
     */
    public static void attach(BleDiagPeripheral peripheral, String address) {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        byte[] advertisement = {3, 3, 0x50, (byte) 0xFD};
        // The advertisement bytes are parsed into the scan record the app's scanner receives, with
        // RSSI -50 and timestamp 0.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(advertisement), -50, 0L));
        // Everything inside runs again for each connection to this device, so each connection gets
        // its own service objects and MTU.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(BleDiagClient.SERVICE_UUID,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BleDiagClient.WRITE_CHAR_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleDiagClient.NOTIFY_CHAR_UUID,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            // The descriptor on the notify characteristic gives the app something to write when it
            // turns on notifications.
            notify.addDescriptor(new BluetoothGattDescriptor(BleDiagClient.CCCD_UUID,
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(write);
            service.addCharacteristic(notify);
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            shadow.addDiscoverableService(service);
            // Notifications on this characteristic must be allowed on the shadow before the app
            // can enable them.
            shadow.allowCharacteristicNotification(notify);
            // The app's own callback is captured before the wrapper replaces it, and every wrapper
            // method forwards to it.
            BluetoothGattCallback app = shadow.getGattCallback();
            // Notifications are posted to the main looper, so they reach the app only after the
            // write callback has returned and the looper has run.
            Handler air = new Handler(Looper.getMainLooper());
            // The MTU is kept in a one-element array so the callback can change it; it starts at
            // 23 and is replaced by each MTU change the app negotiates.
            int[] mtu = {23};
            shadow.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    app.onConnectionStateChange(g, status, newState);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    app.onServicesDiscovered(g, status);
                }

                @Override
                public void onMtuChanged(BluetoothGatt g, int value, int status) {
                    mtu[0] = value;
                    app.onMtuChanged(g, value, status);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                    app.onDescriptorWrite(g, d, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    // The written value is read before the app's callback runs, so the peripheral
                    // sees exactly what was written even if the app reuses the characteristic.
                    byte[] value = c.getValue();
                    app.onCharacteristicWrite(g, c, status);
                    // One write can yield any number of frames, including none.
                    for (byte[] frame : peripheral.onWrite(value)) {
                        // Chunks hold at most mtu - 3 bytes. At the default MTU of 23, a 50-byte
                        // frame goes out as 20, 20 and 10 bytes.
                        for (int at = 0; at < frame.length; at += mtu[0] - 3) {
                            byte[] chunk = java.util.Arrays.copyOfRange(frame, at, Math.min(frame.length, at + mtu[0] - 3));
                            // Each chunk is a separate posted task, so chunks arrive in order. The
                            // chunk is copied per iteration, so each task carries its own bytes.
                            air.post(() -> {
                                // The value is set just before the callback so that the
                                // characteristic holds this chunk when the app receives it.
                                notify.setValue(chunk);
                                app.onCharacteristicChanged(g, notify);
                            });
                        }
                    }
                }
            });
            // The connected state is posted rather than called directly, so the app sees it after
            // its connect call has returned.
            air.post(() -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED));
        });
    }
}
