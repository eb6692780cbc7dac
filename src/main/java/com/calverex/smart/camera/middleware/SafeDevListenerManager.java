/*
 * Lets many IDevListener objects share one device instance per device id, holding each listener by
 * weak reference. The first addListener for an id creates a DevListenerHolder, which opens the
 * device through the SDK home proxy and registers one forwarding listener. Later listeners for
 * that id simply join the holder's list. cleanUpListeners drops collected references and tears
 * down any device left with none. The next addListener for that id then builds a fresh instance.
 */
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

public final class SafeDevListenerManager {
    /**
     * The nested holder creates the single INSTANCE only when it is first accessed.
     */
    public static final class SafeDevListenerManagerHolder {
        public static final SafeDevListenerManager INSTANCE = new SafeDevListenerManager();
    }

    /**
     * Pairs one device instance with the weak listener list read by its forwarding listener.
     * Listeners added later receive events without any new registration on the device.
     */
    public static final class DevListenerHolder {
        public final IThingDevice device;
        public final CopyOnWriteArrayList<WeakReference<IDevListener>> listeners;

        public DevListenerHolder(IThingDevice iThingDevice) {
            this.device = iThingDevice;
            this.listeners = new CopyOnWriteArrayList<>();
            // Forwards device events to every still-alive listener and drops collected ones
            iThingDevice.registerDevListener(new IDevListener() {
                @Override
                public final void onDevInfoUpdate(String devId) {
                    // Iterating the copy-on-write list walks a snapshot. Removing a cleared
                    // reference mid-loop is allowed, and a listener added during delivery first
                    // sees the next event.
                    Iterator<WeakReference<IDevListener>> it = DevListenerHolder.this.listeners.iterator();
                    while (it.hasNext()) {
                        WeakReference<IDevListener> next = it.next();
                        if (next.get() != null) {
                            next.get().onDevInfoUpdate(devId);
                        } else {
                            DevListenerHolder.this.listeners.remove(next);
                        }
                    }
                }

                @Override
                public final void onDpUpdate(String devId, String dpStr) {
                    // Same snapshot loop as onDevInfoUpdate; the data point string is passed on
                    // unchanged to each live listener.
                    Iterator<WeakReference<IDevListener>> it = DevListenerHolder.this.listeners.iterator();
                    while (it.hasNext()) {
                        WeakReference<IDevListener> next = it.next();
                        if (next.get() != null) {
                            next.get().onDpUpdate(devId, dpStr);
                        } else {
                            DevListenerHolder.this.listeners.remove(next);
                        }
                    }
                }

                @Override
                public final void onNetworkStatusChanged(String devId, boolean status) {
                    // Network status changes are forwarded in registration order; cleared
                    // references are pruned in the same pass.
                    Iterator<WeakReference<IDevListener>> it = DevListenerHolder.this.listeners.iterator();
                    while (it.hasNext()) {
                        WeakReference<IDevListener> next = it.next();
                        if (next.get() != null) {
                            next.get().onNetworkStatusChanged(devId, status);
                        } else {
                            DevListenerHolder.this.listeners.remove(next);
                        }
                    }
                }

                @Override
                public final void onRemoved(String devId) {
                    // Removal is only forwarded. The holder stays in the map until
                    // cleanUpListeners finds no live listeners for it.
                    Iterator<WeakReference<IDevListener>> it = DevListenerHolder.this.listeners.iterator();
                    while (it.hasNext()) {
                        WeakReference<IDevListener> next = it.next();
                        if (next.get() != null) {
                            next.get().onRemoved(devId);
                        } else {
                            DevListenerHolder.this.listeners.remove(next);
                        }
                    }
                }

                @Override
                public final void onStatusChanged(String devId, boolean online) {
                    // The online flag is forwarded as received; a listener collected before this
                    // call is pruned instead of notified.
                    Iterator<WeakReference<IDevListener>> it = DevListenerHolder.this.listeners.iterator();
                    while (it.hasNext()) {
                        WeakReference<IDevListener> next = it.next();
                        if (next.get() != null) {
                            next.get().onStatusChanged(devId, online);
                        } else {
                            DevListenerHolder.this.listeners.remove(next);
                        }
                    }
                }
            });
        }
    }

    /**
     * Keyed by device id. An entry lives from the first addListener for that id until
     * cleanUpListeners finds its list empty.
     */
    public final ConcurrentHashMap<String, DevListenerHolder> devListeners = new ConcurrentHashMap<>();

    public final void addListener(String devId, IDevListener iDevListener) {
        // A null listener is ignored. putIfAbsent stores only one holder per id even if two
        // threads pass the containsKey check together.
        if (iDevListener != null) {
            try {
                if (!this.devListeners.containsKey(devId)) {
                    this.devListeners.putIfAbsent(devId, new DevListenerHolder(ThingIPCSdk.getHomeProxy().newDeviceInstance(devId)));
                }
                CopyOnWriteArrayList<WeakReference<IDevListener>> copyOnWriteArrayList = this.devListeners.get(devId).listeners;
                Iterator<WeakReference<IDevListener>> it = copyOnWriteArrayList.iterator();
                while (it.hasNext()) {
                    // Compares by identity. Adding the same listener object again does nothing,
                    // while an equal but distinct object is added.
                    if (it.next().get() == iDevListener) {
                        return;
                    }
                }
                copyOnWriteArrayList.add(new WeakReference<>(iDevListener));
            } catch (Exception e) {
                // Any exception, such as one from opening the device instance, is only logged, and
                // the listener is not added.
                L.e("SafeDevListenerManager", "add Listener: " + e);
            }
        }
    }

    /**
     * Devices are released only here; the forwarding loops prune references but never remove a
     * holder.
     */
    public final void cleanUpListeners() {
        Iterator<Map.Entry<String, DevListenerHolder>> it = this.devListeners.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, DevListenerHolder> next = it.next();
            CopyOnWriteArrayList<WeakReference<IDevListener>> copyOnWriteArrayList = next.getValue().listeners;
            Iterator<WeakReference<IDevListener>> refIterator = copyOnWriteArrayList.iterator();
            while (refIterator.hasNext()) {
                WeakReference<IDevListener> reference = refIterator.next();
                if (reference.get() == null) {
                    copyOnWriteArrayList.remove(reference);
                }
            }
            // An emptied entry is torn down in this order: unregister the forwarding listener,
            // destroy the device, clear the list, then drop it from the map. Removing from a
            // ConcurrentHashMap while iterating its entry set is permitted.
            if (copyOnWriteArrayList.isEmpty()) {
                DevListenerHolder devListenerHolder = next.getValue();
                devListenerHolder.device.unRegisterDevListener();
                devListenerHolder.device.onDestroy();
                devListenerHolder.listeners.clear();
                this.devListeners.remove(next.getKey());
                L.d("SafeDevListenerManager", "destroy " + next.getKey());
            }
        }
    }
}
