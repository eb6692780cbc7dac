package com.calverex.smart.camera.middleware;

import com.calverex.smart.android.camera.sdk.ThingIPCSdk;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.sdk.api.IDevListener;
import com.calverex.smart.sdk.api.IThingDevice;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps one device instance per device id and fans its events out to weakly held listeners.
 * Callers do not need to unregister; a device is torn down once all its listeners are collected
 * and cleanUpListeners runs.
 */
public final class SafeDevListenerManager {
    /**
     * Lazy holder idiom: INSTANCE is created on first access, with thread safety from class
     * initialization.
     */
    public static final class SafeDevListenerManagerHolder {
        public static final SafeDevListenerManager INSTANCE = new SafeDevListenerManager();
    }

    public static final class DevListenerHolder {
        public final IThingDevice device;
        /**
         * Listeners are held weakly, so a listener that is no longer referenced elsewhere stops
         * receiving events and is pruned. CopyOnWriteArrayList allows removal during iteration,
         * because each iterator walks a snapshot.
         */
        public final CopyOnWriteArrayList<WeakReference<IDevListener>> listeners;

        public DevListenerHolder(IThingDevice iThingDevice) {
            this.device = iThingDevice;
            this.listeners = new CopyOnWriteArrayList<>();
            // Forwards device events to every still-alive listener and drops collected ones
            iThingDevice.registerDevListener(new IDevListener() {
                @Override
                public final void onDevInfoUpdate(String str) {
                    Iterator<WeakReference<IDevListener>> it = DevListenerHolder.this.listeners.iterator();
                    while (it.hasNext()) {
                        WeakReference next = it.next();
                        // get() is called twice, so a listener collected between the calls would
                        // give a null dereference.
                        if (next.get() != null) {
                            ((IDevListener) next.get()).onDevInfoUpdate(str);
                        } else {
                            DevListenerHolder.this.listeners.remove(next);
                        }
                    }
                }

                @Override
                public final void onDpUpdate(String str, String str2) {
                    Iterator<WeakReference<IDevListener>> it = DevListenerHolder.this.listeners.iterator();
                    while (it.hasNext()) {
                        WeakReference next = it.next();
                        if (next.get() != null) {
                            ((IDevListener) next.get()).onDpUpdate(str, str2);
                        } else {
                            DevListenerHolder.this.listeners.remove(next);
                        }
                    }
                }

                @Override
                public final void onNetworkStatusChanged(String str, boolean z) {
                    Iterator<WeakReference<IDevListener>> it = DevListenerHolder.this.listeners.iterator();
                    while (it.hasNext()) {
                        WeakReference next = it.next();
                        if (next.get() != null) {
                            ((IDevListener) next.get()).onNetworkStatusChanged(str, z);
                        } else {
                            DevListenerHolder.this.listeners.remove(next);
                        }
                    }
                }

                @Override
                public final void onRemoved(String str) {
                    Iterator<WeakReference<IDevListener>> it = DevListenerHolder.this.listeners.iterator();
                    while (it.hasNext()) {
                        WeakReference next = it.next();
                        if (next.get() != null) {
                            ((IDevListener) next.get()).onRemoved(str);
                        } else {
                            DevListenerHolder.this.listeners.remove(next);
                        }
                    }
                }

                @Override
                public final void onStatusChanged(String str, boolean z) {
                    Iterator<WeakReference<IDevListener>> it = DevListenerHolder.this.listeners.iterator();
                    while (it.hasNext()) {
                        WeakReference next = it.next();
                        if (next.get() != null) {
                            ((IDevListener) next.get()).onStatusChanged(str, z);
                        } else {
                            DevListenerHolder.this.listeners.remove(next);
                        }
                    }
                }
            });
        }
    }

    public final ConcurrentHashMap<String, DevListenerHolder> devListeners = new ConcurrentHashMap<>();

    /**
     * A null listener is ignored. Adding the same listener object twice is a no-op, checked by
     * identity.
     */
    public final void addListener(String str, IDevListener iDevListener) {
        if (iDevListener != null) {
            try {
                if (!this.devListeners.containsKey(str)) {
                    // containsKey and putIfAbsent are not atomic together. Under a race a second
                    // DevListenerHolder, and its device instance, may be built and then discarded
                    // by putIfAbsent.
                    this.devListeners.putIfAbsent(str, new DevListenerHolder(ThingIPCSdk.getHomeProxy().newDeviceInstance(str)));
                }
                CopyOnWriteArrayList<WeakReference<IDevListener>> copyOnWriteArrayList = this.devListeners.get(str).listeners;
                Iterator<WeakReference<IDevListener>> it = copyOnWriteArrayList.iterator();
                while (it.hasNext()) {
                    if (it.next().get() == iDevListener) {
                        return;
                    }
                }
                copyOnWriteArrayList.add(new WeakReference<>(iDevListener));
            } catch (Exception e) {
                L.e("SafeDevListenerManager", "add Listener: " + e);
            }
        }
    }

    /**
     * First prunes collected references, then unregisters and destroys any device left with no
     * live listeners. ConcurrentHashMap iterators tolerate the removal inside the loop.
     */
    public final void cleanUpListeners() {
        Iterator<Map.Entry<String, DevListenerHolder>> it = this.devListeners.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry next = it.next();
            CopyOnWriteArrayList<WeakReference<IDevListener>> copyOnWriteArrayList = ((DevListenerHolder) next.getValue()).listeners;
            Iterator<WeakReference<IDevListener>> refIterator = copyOnWriteArrayList.iterator();
            while (refIterator.hasNext()) {
                WeakReference reference = refIterator.next();
                if (reference.get() == null) {
                    copyOnWriteArrayList.remove(reference);
                }
            }
            if (copyOnWriteArrayList.isEmpty()) {
                DevListenerHolder devListenerHolder = (DevListenerHolder) next.getValue();
                // Teardown order: unregister the SDK listener before destroying the device, so no
                // event arrives on a destroyed instance.
                devListenerHolder.device.unRegisterDevListener();
                devListenerHolder.device.onDestroy();
                devListenerHolder.listeners.clear();
                this.devListeners.remove(next.getKey());
                L.d("SafeDevListenerManager", "destroy " + ((String) next.getKey()));
            }
        }
    }
}
