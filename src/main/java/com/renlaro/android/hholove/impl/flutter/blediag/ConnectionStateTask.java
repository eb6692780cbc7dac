/*
 * Applies a GATT connection-state change to the owner's this$0 client. State 2 records the status
 * and releases the connect latch. State 0 records the status, releases the five wait latches and
 * queues a frame of type 127, the ERROR command number, with flags -1. A reader blocked on
 * frameQueue therefore wakes and sees a failure. Other states change nothing here.
 */
package com.renlaro.android.hholove.impl.flutter.blediag;

public final class ConnectionStateTask implements Runnable {
    public final BleDiagGattCallback owner;
    public final int newState;
    public final int status;

    public ConnectionStateTask(BleDiagGattCallback owner, int newState, int status) {
        this.owner = owner;
        this.newState = newState;
        this.status = status;
    }

    @Override
    public final void run() {
        BleDiagGattCallback callback = this.owner;
        int newState = this.newState;
        int status = this.status;
        // 2: connected
        if (newState == 2) {
            callback.this$0.gattStatus = status;
            BleDiagClient.signal(callback.this$0.connectLatch);
        // 0: disconnected, wake every waiter and push an error frame
        } else if (newState == 0) {
            callback.this$0.gattStatus = status;
            // Locking on the client keeps the first recorded reason: if failureReason is already
            // set, the earlier reason and status are kept.
            synchronized (callback.this$0) {
                if (callback.this$0.failureReason == null) {
                    callback.this$0.failureStatus = status;
                    callback.this$0.failureReason = "disconnected";
                }
                BleDiagClient.signal(callback.this$0.connectLatch);
                BleDiagClient.signal(callback.this$0.servicesDiscoveredLatch);
                BleDiagClient.signal(callback.this$0.mtuLatch);
                BleDiagClient.signal(callback.this$0.descriptorWriteLatch);
                BleDiagClient.signal(callback.this$0.characteristicWriteLatch);
                callback.this$0.frameQueue.offer(new BleDiagFrameCodec.Frame(127, -1, 0L, new byte[0]));
            }
        } else {
            int classInit = BleDiagGattCallback.CLASS_INIT;
        }
    }
}
