/*
 * Routes GATT events for one connection attempt back to a BleDiagClient. Each callback first
 * checks, under the coordinator's lock, that its session id is still the active one and that the
 * event comes from the client's current gatt, so events from an older connection are ignored.
 * Write, descriptor, service and MTU results store their status on the client and signal the
 * matching latch to release the waiting thread. Notifications and connection changes are handed to
 * small tasks that run inside the same lock.
 */
package com.renlaro.android.hholove.impl.flutter.blediag;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

class BleDiagGattCallback extends BluetoothGattCallback {
    /** What ConnectionStateTask reads for a state other than connected or disconnected; it holds no value. */
    static int CLASS_INIT;
    public final BleDiagClient this$0;
    /**
     * The session this callback was created for; every event compares it with activeSessionId.
     */
    public final long val$sessionId;

    public BleDiagGattCallback(final BleDiagClient this$0, final long val$sessionId) {
        super();
        this.this$0 = this$0;
        this.val$sessionId = val$sessionId;
    }

    @Override
    public final void onCharacteristicChanged(final BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        final BleDiagCandidateCoordinator d = this.this$0.candidateCoordinator;
        final long val$sessionId = this.val$sessionId;
        // The task is built before the lock is taken, but it runs only if the session and gatt
        // checks pass.
        final BleDiagDispatchTask dispatchTask = new BleDiagDispatchTask(0, this, bluetoothGattCharacteristic);
        synchronized (d) {
            if (val$sessionId != d.activeSessionId || bluetoothGatt != this.this$0.gatt) {
                return;
            }
            dispatchTask.run();
        }
    }

    @Override
    public final void onCharacteristicWrite(final BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic bluetoothGattCharacteristic, int n) {
        final BleDiagCandidateCoordinator d = this.this$0.candidateCoordinator;
        final long val$sessionId = this.val$sessionId;
        synchronized (d) {
            if (val$sessionId != d.activeSessionId || bluetoothGatt != this.this$0.gatt) {
                return;
            }
            // The status is stored before the latch is signalled, so the thread woken by the latch
            // reads the new value.
            this.this$0.characteristicWriteStatus = n;
            BleDiagClient.signal(this.this$0.characteristicWriteLatch);
        }
    }

    @Override
    public final void onConnectionStateChange(final BluetoothGatt bluetoothGatt, final int n, final int n2) {
        final BleDiagCandidateCoordinator d = this.this$0.candidateCoordinator;
        final long val$sessionId = this.val$sessionId;
        // The new state is passed before the status, the reverse of the callback's parameter
        // order.
        final ConnectionStateTask connectionStateTask = new ConnectionStateTask(this, n2, n);
        synchronized (d) {
            if (val$sessionId != d.activeSessionId || bluetoothGatt != this.this$0.gatt) {
                return;
            }
            connectionStateTask.run();
        }
    }

    @Override
    public final void onDescriptorWrite(final BluetoothGatt bluetoothGatt, final BluetoothGattDescriptor bluetoothGattDescriptor, int n) {
        final BleDiagCandidateCoordinator d = this.this$0.candidateCoordinator;
        final long val$sessionId = this.val$sessionId;
        synchronized (d) {
            if (val$sessionId != d.activeSessionId || bluetoothGatt != this.this$0.gatt) {
                return;
            }
            this.this$0.descriptorWriteStatus = n;
            BleDiagClient.signal(this.this$0.descriptorWriteLatch);
        }
    }

    @Override
    public final void onMtuChanged(final BluetoothGatt bluetoothGatt, final int w, final int n) {
        final BleDiagCandidateCoordinator d = this.this$0.candidateCoordinator;
        final long val$sessionId = this.val$sessionId;
        synchronized (d) {
            if (val$sessionId != d.activeSessionId || bluetoothGatt != this.this$0.gatt) {
                return;
            }
            // The MTU is stored only for success with a positive value. The payload size is the
            // MTU minus the 3-byte ATT header, with a floor of 20, so 247 gives 244 and 23 gives
            // 20.
            if (n == 0 && w > 0) {
                this.this$0.mtu = w;
                this.this$0.maxPayloadSize = Math.max(20, w - 3);
            }
            // The latch is signalled even when the MTU request fails, so a waiter is released
            // either way.
            BleDiagClient.signal(this.this$0.mtuLatch);
        }
    }

    @Override
    public final void onServicesDiscovered(final BluetoothGatt bluetoothGatt, final int n) {
        final BleDiagCandidateCoordinator d = this.this$0.candidateCoordinator;
        final long val$sessionId = this.val$sessionId;
        synchronized (d) {
            if (val$sessionId != d.activeSessionId || bluetoothGatt != this.this$0.gatt) {
                return;
            }
            this.this$0.servicesDiscoveredStatus = n;
            BleDiagClient.signal(this.this$0.servicesDiscoveredLatch);
        }
    }
}
