package com.calverex.smart.camera.middleware;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The callers waiting on each shared camera (keyed by the camera's identity hash), and the
 * clarities asked for by the preview requests of the current round.
 */
public final class CameraListenerRegistry {
    private static final CameraListenerRegistry INSTANCE = new CameraListenerRegistry();

    private final ConcurrentHashMap<Integer, CopyOnWriteArrayList<ListenerEntry>> listeners = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so callers can iterate while others add. The same list object is handed out,
     * not a copy.
     */
    private final List<Integer> clarities = new CopyOnWriteArrayList<>();

    public static CameraListenerRegistry getInstance() {
        return INSTANCE;
    }

    public List<ListenerEntry> getListenerList(int cameraHash) {
        // computeIfAbsent creates the list atomically, so concurrent first callers share one list.
        // Lists stay in the map even once empty.
        return listeners.computeIfAbsent(cameraHash, k -> new CopyOnWriteArrayList<>());
    }

    public List<Integer> getClarities() {
        return clarities;
    }
}
