/*
 * A process-wide singleton that registers itself as the transport's push listener, then parses
 * each pushed message on the main thread. Listeners sit in maps keyed by device id or home id,
 * filled by the add and remove methods. The message type decides which change reaches the shared
 * cache through ThingHomeDataManager and which listeners are called; the cache changes first, so a
 * listener that reads the cache sees the new value. Wi-Fi signal waiters hear one answer and are
 * then dropped, while OTA listeners are kept in sets, so a listener added twice is called once.
 */
package com.calverex.smart.home.sdk.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.network.ICloudTransport;
import com.calverex.smart.android.network.ThingSmartNetWork;
import com.calverex.smart.device.bean.ThingDevUpgradeStatusBean;
import com.calverex.smart.home.sdk.api.IThingHomeStatusListener;
import com.calverex.smart.sdk.api.IDevOTAListener;
import com.calverex.smart.sdk.api.IDevListener;
import com.calverex.smart.sdk.api.WifiSignalListener;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The SDK's device messaging (the MQTT side): messages the cloud pushes update the device cache
 * and reach the device and home listeners on the main thread. A message is JSON with "type"
 * (dp, online, devInfo, added, removed, wifiSignal, upgrade), "devId" and the type's fields (dps,
 * online, name, homeId, device, signal; an upgrade status's fields as ThingOTAService reads them).
 */
public final class DeviceMessageChannel implements ICloudTransport.PushListener {
    private static final String TAG = "DeviceMessageChannel";
    /**
     * Built eagerly; getInstance only attaches it to the current transport and never makes a
     * second instance.
     */
    private static final DeviceMessageChannel INSTANCE = new DeviceMessageChannel();

    /**
     * A concurrent map of copy-on-write lists lets listeners be added from any thread while
     * dispatch iterates on the main thread, with no ConcurrentModificationException; a list stays
     * in its map even after it empties.
     */
    private final Map<String, List<IDevListener>> devListeners = new ConcurrentHashMap<>();
    private final Map<Long, List<IThingHomeStatusListener>> homeListeners = new ConcurrentHashMap<>();
    private final Map<String, List<WifiSignalListener>> signalWaiters = new ConcurrentHashMap<>();
    private final Map<String, Set<IDevOTAListener>> otaListeners = new ConcurrentHashMap<>();
    /**
     * The transport this channel last registered with, compared by identity so the same transport
     * is not registered twice.
     */
    private ICloudTransport attached;

    private DeviceMessageChannel() {
    }

    /**
     * Attaches to the current transport on each call, so a transport set later is listened to.
     */
    public static DeviceMessageChannel getInstance() {
        // Locking the instance makes the check and the attach one step, so two threads can't both
        // register on a new transport.
        synchronized (INSTANCE) {
            ICloudTransport transport = ThingSmartNetWork.getTransport();
            // When no transport exists yet, attached stays unchanged and a later getInstance call
            // attaches.
            if (transport != null && transport != INSTANCE.attached) {
                transport.setPushListener(INSTANCE);
                INSTANCE.attached = transport;
            }
        }
        return INSTANCE;
    }

    void addDevListener(String devId, IDevListener listener) {
        // computeIfAbsent creates the list atomically, so two first registrations for one device
        // share one list; a listener added twice is called twice.
        devListeners.computeIfAbsent(devId, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    void removeDevListener(String devId, IDevListener listener) {
        // Removing an unknown device or listener does nothing.
        List<IDevListener> list = devListeners.get(devId);
        if (list != null) {
            list.remove(listener);
        }
    }

    void addHomeListener(long homeId, IThingHomeStatusListener listener) {
        homeListeners.computeIfAbsent(homeId, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    void removeHomeListener(long homeId, IThingHomeStatusListener listener) {
        List<IThingHomeStatusListener> list = homeListeners.get(homeId);
        if (list != null) {
            list.remove(listener);
        }
    }

    void addSignalWaiter(String devId, WifiSignalListener listener) {
        signalWaiters.computeIfAbsent(devId, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    void removeSignalWaiter(String devId, WifiSignalListener listener) {
        List<WifiSignalListener> list = signalWaiters.get(devId);
        if (list != null) {
            list.remove(listener);
        }
    }

    void addOtaListener(String devId, IDevOTAListener listener) {
        otaListeners.computeIfAbsent(devId, key -> new CopyOnWriteArraySet<>()).add(listener);
    }

    /**
     * Listeners run on the calling thread; when called from dispatch that is the main thread.
     */
    void dispatchUpgradeStatus(ThingDevUpgradeStatusBean bean) {
        Set<IDevOTAListener> listeners = otaListeners.get(bean.getDevId());
        if (listeners != null) {
            for (IDevOTAListener listener : listeners) {
                listener.firmwareUpgradeStatus(bean);
            }
        }
    }

    @Override
    public void onPush(String message) {
        // Posting to the main looper moves parsing and every listener call off the transport's
        // thread, and messages run in the order onPush received them.
        new Handler(Looper.getMainLooper()).post(() -> dispatch(message));
    }

    private void dispatch(String message) {
        JSONObject json;
        try {
            // Text that isn't JSON is logged and dropped, and no listener hears of it.
            json = JSON.parseObject(message);
        } catch (RuntimeException e) {
            Log.e(TAG, "bad message " + message, e);
            return;
        }
        String type = json.getString("type");
        String devId = json.getString("devId");
        // Every handled type needs both fields, so a message missing either is dropped without a
        // log line.
        if (type == null || devId == null) {
            return;
        }
        ThingHomeDataManager data = com.calverex.smart.home.sdk.ThingHomeSdk.getDataInstance();
        // Looked up once here and shared by the device cases; no device listeners means only the
        // cache is changed.
        List<IDevListener> listeners = devListeners.get(devId);
        switch (type) {
            case "dp": {
                JSONObject dps = json.getJSONObject("dps");
                // A dp message without a dps object is dropped before the cache or any listener
                // sees it.
                if (dps == null) {
                    return;
                }
                // The cache merges the points first; listeners then get the same points as a JSON
                // string, so dps {"1":true} reaches onDpUpdate as the text {"1":true}.
                data.mergeDps(devId, dps);
                if (listeners != null) {
                    for (IDevListener listener : listeners) {
                        listener.onDpUpdate(devId, dps.toJSONString());
                    }
                }
                break;
            }
            case "online": {
                // getBooleanValue gives false when the field is absent, so an online message
                // without it reports the device offline.
                boolean online = json.getBooleanValue("online");
                DeviceBean bean = data.getDeviceBean(devId);
                // A device missing from the cache still has its listeners told of the change.
                if (bean != null) {
                    bean.setIsOnline(online);
                }
                if (listeners != null) {
                    for (IDevListener listener : listeners) {
                        listener.onStatusChanged(devId, online);
                    }
                }
                break;
            }
            case "devInfo": {
                DeviceBean bean = data.getDeviceBean(devId);
                // Only a message carrying a name renames the cached device; listeners are told of
                // an update either way.
                if (bean != null && json.containsKey("name")) {
                    bean.setName(json.getString("name"));
                }
                if (listeners != null) {
                    for (IDevListener listener : listeners) {
                        listener.onDevInfoUpdate(devId);
                    }
                }
                break;
            }
            case "removed": {
                data.removeDevice(devId);
                if (listeners != null) {
                    for (IDevListener listener : listeners) {
                        listener.onRemoved(devId);
                    }
                }
                // getLongValue yields 0 when homeId is missing, so only listeners registered under
                // home 0 would then be called.
                List<IThingHomeStatusListener> homes = homeListeners.get(json.getLongValue("homeId"));
                if (homes != null) {
                    for (IThingHomeStatusListener listener : homes) {
                        listener.onDeviceRemoved(devId);
                    }
                }
                break;
            }
            case "added": {
                // The device object is cached as sent; only home listeners are called here, not
                // device listeners.
                data.putDevice(json.getObject("device", DeviceBean.class));
                List<IThingHomeStatusListener> homes = homeListeners.get(json.getLongValue("homeId"));
                if (homes != null) {
                    for (IThingHomeStatusListener listener : homes) {
                        listener.onDeviceAdded(devId);
                    }
                }
                break;
            }
            case "wifiSignal": {
                // remove takes the list out at once, so a waiter added afterwards waits for the
                // next signal message.
                List<WifiSignalListener> waiters = signalWaiters.remove(devId);
                if (waiters != null) {
                    for (WifiSignalListener listener : waiters) {
                        // The signal reaches waiters as a string, or as null when the message has
                        // none.
                        listener.onSignalValueFind(json.getString("signal"));
                    }
                }
                break;
            }
            case "upgrade":
                // ThingOTAService.toStatusBean builds the status from the message fields, and
                // every OTA listener for this device gets it.
                dispatchUpgradeStatus(ThingOTAService.toStatusBean(devId, json));
                break;
            default:
                // Unknown types are logged at warning level and otherwise ignored.
                Log.w(TAG, "unhandled message " + type);
        }
    }
}
