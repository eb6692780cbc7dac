/*
 * Wraps one process-wide camera SDK preference store that every instance shares. The first
 * constructor call that finds the camera SDK instance fetches the store. Each instance has its own
 * name, which wrapKey combines with the key, so values stored through differently named instances
 * are kept apart. clearAll empties the shared store for every instance. The devId-based config and
 * active-time methods ignore the name and use raw per-device keys.
 */
package com.calverex.smart.camera.utils.chaos;

import app.mapper.ResultMapper;

import android.content.Context;

import androidx.annotation.NonNull;

import com.calverex.smart.android.camera.sdk.ThingIPCSdk;
import com.calverex.smart.android.camera.sdk.api.ICameraSp;
import com.calverex.smart.android.camera.sdk.api.IThingIPCCore;

public class SDKSharePreferencesUtil {
    /**
     * Volatile so the double-checked locking in the constructor publishes the store safely; it is
     * set at most once. Every method dereferences it, so calls throw NullPointerException while it
     * is still null.
     */
    private static volatile ICameraSp cameraSp;
    private static final String TAG = "SDKSharePreferencesUtil";
    private final String name;

    public SDKSharePreferencesUtil(@NonNull Context context, String name) {
        if (cameraSp == null) {
            synchronized (SDKSharePreferencesUtil.class) {
                if (cameraSp == null) {
                    IThingIPCCore cameraInstance = ThingIPCSdk.getCameraInstance();
                    // If the camera SDK instance is null, cameraSp stays null until a later
                    // construction finds it.
                    if (cameraInstance != null) {
                        cameraSp = cameraInstance.getBuilderInstance().getSp(context);
                    }
                }
            }
        }
        L.i(TAG, "init: " + cameraSp + " name: " + name);
        this.name = name;
    }

    // Scopes the key to this store's name
    private String wrapKey(String key) {
        return ResultMapper.builderOf(key).append(this.name).toString();
    }

    public void clearAll() {
        // Each typed accessor locks on the same shared store object, so these calls from all
        // instances serialize against one another.
        synchronized (cameraSp) {
            cameraSp.clear();
        }
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        boolean value;
        synchronized (cameraSp) {
            value = cameraSp.getBoolean(wrapKey(key), defaultValue);
        }
        return value;
    }

    public String getConfigInFoByDevice(String devId) {
        // Takes no lock and skips wrapKey: the key is devId plus "_ipc_config". A device with no
        // stored config reads as an empty string.
        return cameraSp.getString(devId + "_ipc_config", "");
    }

    public int getIntValue(String key, int defaultValue) {
        int value;
        synchronized (cameraSp) {
            value = cameraSp.getInt(wrapKey(key), defaultValue);
        }
        return value;
    }

    public long getLongValue(String key, long defaultValue) {
        long value;
        synchronized (cameraSp) {
            value = cameraSp.getLong(wrapKey(key), defaultValue);
        }
        return value;
    }

    public long getNetworkActiveTime(String devId) {
        // Reads 0 when no active time has been stored for the device.
        return cameraSp.getLong(devId + "_ipc_active_time", 0L);
    }

    public String getStringValue(String key, String defaultValue) {
        String value;
        synchronized (cameraSp) {
            value = cameraSp.getString(wrapKey(key), defaultValue);
        }
        return value;
    }

    public void putBooleanValue(String key, boolean value) {
        synchronized (cameraSp) {
            cameraSp.putBoolean(wrapKey(key), value);
        }
    }

    public void putIntValue(String key, int value) {
        synchronized (cameraSp) {
            cameraSp.putInt(wrapKey(key), value);
        }
    }

    public void putLongValue(String key, long value) {
        synchronized (cameraSp) {
            cameraSp.putLong(wrapKey(key), value);
        }
    }

    public void putStringValue(String key, String value) {
        synchronized (cameraSp) {
            cameraSp.putString(wrapKey(key), value);
        }
    }

    public void setConfigInfoByDevice(String devId, String config) {
        // Writes the same unnamed key that getConfigInFoByDevice reads, so all instances share one
        // config per device.
        cameraSp.putString(devId + "_ipc_config", config);
    }

    public void setNetworkActiveTime(String devId, long time) {
        cameraSp.putLong(devId + "_ipc_active_time", time);
    }
}
