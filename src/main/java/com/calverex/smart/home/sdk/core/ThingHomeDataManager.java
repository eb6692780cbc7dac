package com.calverex.smart.home.sdk.core;

import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's cache of devices, filled by home details and kept current by device reports.
 */
public class ThingHomeDataManager {
    private final Map<String, DeviceBean> devices = new ConcurrentHashMap<>();

    public DeviceBean getDeviceBean(String devId) {
        // A null id answers null, because ConcurrentHashMap.get throws on a null key.
        return devId == null ? null : devices.get(devId);
    }

    void putDevice(DeviceBean bean) {
        // Beans without a devId are skipped, since the map cannot hold a null key.
        if (bean != null && bean.getDevId() != null) {
            devices.put(bean.getDevId(), bean);
        }
    }

    void removeDevice(String devId) {
        devices.remove(devId);
    }

    /**
     * Reported values replace the cached ones key by key; keys not reported keep their value.
     */
    void mergeDps(String devId, Map<String, Object> dps) {
        DeviceBean bean = devices.get(devId);
        // Reports for a device not in the cache are dropped.
        if (bean == null) {
            return;
        }
        // The bean's map is copied, never changed in place. Example: {1:true, 2:5} merged with
        // {2:7} gives {1:true, 2:7}.
        Map<String, Object> merged = bean.getDps() == null ? new HashMap<>() : new HashMap<>(bean.getDps());
        merged.putAll(dps);
        bean.setDps(merged);
    }

    void clear() {
        devices.clear();
    }
}
