/*
 * Fans out integer camera events to listeners registered per event type. Listeners are held
 * through weak references, so registering one does not keep it alive. The dispatcher field is the
 * entry point: each (type, value) pair it receives goes to the list for that type. getInstance
 * returns one shared instance, created lazily by a nested holder class.
 */
package com.calverex.smart.camera.middleware;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class IntEventDispatcher {
    /**
     * Exposes the private dispatch as a CameraStatusListener; each onEvent call runs dispatch
     * synchronously on the caller's thread.
     */
    public final CameraStatusListener dispatcher = (type, value) -> {
        IntEventDispatcher.this.dispatch(type, value);
    };

    public final ConcurrentHashMap<Integer, CopyOnWriteArrayList<WeakReference<CameraStatusListener>>> listenersByType = new ConcurrentHashMap<>();

    public static final class IntEventDispatcherHolder {
        public static final IntEventDispatcher INSTANCE = new IntEventDispatcher();
    }

    public final ConcurrentHashMap<Integer, AtomicInteger> counters = new ConcurrentHashMap<>();

    public IntEventDispatcher() {
    }

    /**
     * putIfAbsent keeps a single list per type even if two threads pass the containsKey check
     * together. The same reference can be added twice, and its listener then receives each event
     * twice.
     */
    public final void addListener(int type, WeakReference<CameraStatusListener> weakReference) {
        if (!this.listenersByType.containsKey(type)) {
            this.listenersByType.putIfAbsent(type, new CopyOnWriteArrayList<>());
        }
        this.listenersByType.get(type).add(weakReference);
    }

    public static IntEventDispatcher getInstance() {
        return IntEventDispatcherHolder.INSTANCE;
    }

    /**
     * A type never seen before gets an empty list, and the call returns. Cleared references are
     * removed during the loop. The copy-on-write iterator walks a snapshot, so removing entries
     * mid-loop does not disturb it.
     */
    private void dispatch(int type, int value) {
        if (!this.listenersByType.containsKey(type)) {
            this.listenersByType.putIfAbsent(type, new CopyOnWriteArrayList<>());
        }
        CopyOnWriteArrayList<WeakReference<CameraStatusListener>> copyOnWriteArrayList = this.listenersByType.get(type);
        if (copyOnWriteArrayList.isEmpty()) {
            return;
        }
        Iterator<WeakReference<CameraStatusListener>> iterator = copyOnWriteArrayList.iterator();
        while (iterator.hasNext()) {
            WeakReference<CameraStatusListener> weakReference = iterator.next();
            if (weakReference.get() == null) {
                copyOnWriteArrayList.remove(weakReference);
            } else {
                weakReference.get().onEvent(type, value);
            }
        }
    }
}
