package com.renlaro.android.hholove.impl.flutter.blediag;

import android.bluetooth.BluetoothDevice;

import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Queues the devices a scan finds, each address once, for the client to try one after another.
 * Callbacks of the GATT lock on this object and compare their session id with activeSessionId.
 */
final class BleDiagCandidateCoordinator {
    public long activeSessionId;
    public Integer scanErrorCode;
    /**
     * Holds at most 16 entries. offer refuses beyond that instead of blocking.
     */
    public final LinkedBlockingQueue<Event> eventQueue = new LinkedBlockingQueue<>(16);
    /**
     * Keys are trimmed, upper-case addresses, or device text when there is no address.
     */
    public final HashSet<String> seenAddresses = new HashSet<>();

    public BleDiagCandidateCoordinator() {
    }

    /** Starts a new session; callbacks of an earlier one are dropped from now on. */
    public final synchronized long beginSession() {
        // The counter starts at 0, so the first session is 1. Callbacks holding any older id no
        // longer match.
        activeSessionId++;
        scanErrorCode = null;
        eventQueue.clear();
        seenAddresses.clear();
        return activeSessionId;
    }

    /** A new id for the next attempt (or the end); the queue of candidates stays. */
    public final synchronized long renewSession() {
        return ++activeSessionId;
    }

    /** The next candidate or scan error, or null when none came within timeoutMs. */
    public final Event nextEvent(long timeoutMs) throws InterruptedException {
        // A negative timeout is treated as 0, so poll returns at once with whatever is queued.
        return eventQueue.poll(Math.max(0L, timeoutMs), TimeUnit.MILLISECONDS);
    }

    /**
     * Either device and address are set, or only errorCode is.
     */
    public static final class Event {
        public final BluetoothDevice device;
        public final String address;
        public final Integer errorCode;

        public Event(BluetoothDevice device, String address, Integer errorCode) {
            this.device = device;
            this.address = address;
            this.errorCode = errorCode;
        }
    }
}
