/*
 * Keeps a camera's connection and preview state as a bit field in IntEventDispatcher's shared
 * counter map, keyed by camera ID, and reports changes to an optional ICameraStatusUpdateCallback.
 * setConnecting and setPreviewing update the bits under this instance's lock and then call
 * setStatus, which dispatches an event only when the value actually changes. The listener
 * registered in the constructor turns the bits back into a CameraStatus. Because the state lives
 * in the shared map, two machines with the same ID read and change the same status, and each lock
 * guards only its own instance.
 */
package com.calverex.smart.camera.middleware;

import com.calverex.smart.android.camera.sdk.api.ICameraStatusUpdateCallback;
import com.calverex.smart.android.camera.sdk.bean.CameraStatus;
import com.calverex.smart.camera.utils.chaos.L;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 相机连接与预览状态机
 */
public final class CameraStatusMachine {

    /**
     * Bit 0 means connecting, bit 1 connected, bit 2 preview requested and bit 3 preview
     * responded. The listener reads them with isBitSet at the same positions 0 to 3.
     */
    public static final int STATUS_CONNECTING_BIT = 0x01;
    public static final int STATUS_CONNECTED_BIT = 0x01 << 1;
    public static final int STATUS_REQUESTED_BIT = 0x01 << 2;
    public static final int STATUS_RESPONDED_BIT = 0x01 << 3;

    /**
     * 状态同步变更接口
     */
    public ICameraStatusUpdateCallback statusCallback;

    public final int cameraId;

    public final Object lock = new Object();

    /**
     * Strong reference that keeps the listener alive; the dispatcher only holds it weakly.
     */
    private final CameraStatusListener statusListener;

    public CameraStatusMachine(int cameraId) {
        this.cameraId = cameraId;

        // The listener ignores events for other camera IDs and does nothing while statusCallback
        // is null, so changes made before the callback is set are never delivered.
        @SuppressWarnings("all")
        CameraStatusListener statusListener = (iCameraId, newStatus) -> {
            if (statusCallback != null && this.cameraId == iCameraId) {
                CameraStatus cameraStatus = new CameraStatus();
                cameraStatus.setDoingConnect(isBitSet(newStatus, 0));
                cameraStatus.setConnected(isBitSet(newStatus, 1));
                cameraStatus.setRequestPreview(isBitSet(newStatus, 2));
                cameraStatus.setPreview(isBitSet(newStatus, 3));
                statusCallback.update(cameraStatus);
            }
        };
        this.statusListener = statusListener;
        IntEventDispatcher.getInstance().addListener(cameraId, new WeakReference<>(statusListener));
    }

    public final void setConnecting(boolean isConnecting) {
        synchronized (lock) {
            int oldStatus = getStatus();
            int mask = STATUS_CONNECTING_BIT;
            int newStatus;

            if (isConnecting) {
                // Connecting clears bit 0, sets the connected bit and keeps the preview bits; for
                // example, old 0b0101 becomes 0b0110. Passing false resets every bit, including
                // the preview bits, to 0.
                newStatus = (oldStatus & ~mask) | STATUS_CONNECTED_BIT;
            } else {
                newStatus = 0;
            }
            setStatus(newStatus);
        }
    }

    public final void setPreviewing(boolean previewing) {
        synchronized (lock) {
            int oldStatus = getStatus();
            int mask = STATUS_REQUESTED_BIT;

            int newStatus;
            if (previewing) {
                // Previewing clears the requested bit and sets the responded bit, so 0b0110
                // becomes 0b1010. Passing false clears both preview bits and keeps the connection
                // bits, so 0b1010 becomes 0b0010.
                newStatus = (oldStatus & ~mask) | STATUS_RESPONDED_BIT;
            } else {
                newStatus = oldStatus & ~(STATUS_REQUESTED_BIT | STATUS_RESPONDED_BIT);
            }
            setStatus(newStatus);
        }
    }

    /**
     * For example, value 0b1010 with bit 3 gives mask 8 and returns true, while bit 2 gives mask 4
     * and returns false.
     */
    public static boolean isBitSet(int value, int bit) {
        int mask = 1 << bit;
        return (value & mask) == mask;
    }

    public final int getStatus() {
        IntEventDispatcher dispatcher = IntEventDispatcher.IntEventDispatcherHolder.INSTANCE;
        int cameraId = this.cameraId;
        // A missing counter is created at 0 with putIfAbsent, so concurrent callers share one
        // counter. The null check covers a removal between the put and the get, such as
        // CameraRecycler.recycleCamera.
        if (!dispatcher.counters.containsKey(cameraId)) {
            dispatcher.counters.putIfAbsent(cameraId, new AtomicInteger());
        }
        AtomicInteger counter = dispatcher.counters.get(cameraId);
        if (counter != null) {
            return counter.get();
        }
        return 0;
    }

    public final void setStatus(int status) {
        L.i("CameraStatusMachine", "set status=" + Integer.toBinaryString(status));
        IntEventDispatcher dispatcher = IntEventDispatcher.IntEventDispatcherHolder.INSTANCE;
        int cameraId = this.cameraId;
        if (!dispatcher.counters.containsKey(cameraId)) {
            dispatcher.counters.putIfAbsent(cameraId, new AtomicInteger());
        }
        AtomicInteger counter = dispatcher.counters.get(cameraId);
        // 仅在状态实际变化时通知监听者
        if (counter != null && counter.getAndSet(status) != status) {
            dispatcher.dispatcher.onEvent(cameraId, status);
        }
    }
}
