/*
 * Acts as a process-wide implementation of IHomePatchCacheManager that delegates all storage to
 * the device plugin's biz-prop list manager. Home-scoped operations first get the home's device
 * list from ThingHomeRelationCacheManager and then act on each device id. Parameters marked
 * deprecated for homeId are ignored. Because the manager may be absent, every method falls back to
 * doing nothing, returning an empty list, or returning null.
 */
package com.calverex.sdk.home;

import androidx.annotation.Nullable;

import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.home.cache.ThingHomeRelationCacheManager;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.home.sdk.api.IHomePatchCacheManager;
import com.calverex.smart.home.sdk.bean.DeviceBizPropBean;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.sdk.api.IThingDeviceBizPropBeanListManager;
import com.calverex.smart.sdk.api.IThingDeviceListManager;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

public class HomePatchCacheManager implements IHomePatchCacheManager {
    public static final String TAG = "ThingHomePatchCacheManager";
    /**
     * Created lazily by getInstance with double-checked locking; volatile keeps other threads from
     * seeing a half-built instance.
     */
    public volatile static HomePatchCacheManager instance = null;

    @Nullable
    public IThingDeviceBizPropBeanListManager bizPropListManager;

    public HomePatchCacheManager() {
        IThingDevicePlugin thingDevicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (thingDevicePlugin != null) {
            IThingDeviceListManager deviceListManager = thingDevicePlugin.getThingSmartDeviceInstance();
            if (deviceListManager != null) {
                this.bizPropListManager = deviceListManager.getThingDeviceBizPropBeanListManager();
            } else {
                return;
            }
        } else {
            return;
        }
    }

    public static IHomePatchCacheManager getInstance() {
        if (instance == null) {
            synchronized (HomePatchCacheManager.class) {
                if (instance == null) {
                    instance = new HomePatchCacheManager();
                }
            }
        }

        return instance;
    }

    @Override
    public void update(String devId, int otaStatus) {
        // A null id, or a device with no cached bean, is a no-op; only an existing entry's OTA
        // upgrade status is changed.
        if (bizPropListManager == null || devId == null) {
            return;
        }
        DeviceBizPropBean deviceBizPropBean = bizPropListManager.getDeviceBizPropBean(devId);
        if (deviceBizPropBean == null) {
            return;
        }

        deviceBizPropBean.setOtaUpgradeStatus(otaStatus);

        if (bizPropListManager != null) {
            // The changed bean is written back under its own devId rather than the argument.
            bizPropListManager.update(deviceBizPropBean.getDevId(), deviceBizPropBean);
        }
    }

    @Override
    public void putDeviceBizPropList(@Deprecated Long homeId, List<DeviceBizPropBean> deviceBizPropBeans) {
        if (bizPropListManager != null) {
            bizPropListManager.putDeviceBizPropList(deviceBizPropBeans);
        }
    }

    @Override
    public List<DeviceBizPropBean> getDeviceBizPropBeanList(Long homeId) {
        // Home membership comes from the relation cache. Devices without a cached bean are
        // skipped, so 5 devices with 3 beans yield 3 entries.
        List<DeviceBean> deviceBeans = ThingHomeRelationCacheManager.getInstance().getDevList(homeId);
        L.d(TAG, "getDeviceBizPropBeanList, dev list：" + (deviceBeans != null ? deviceBeans.size() : 0) + " in home " + homeId + ": ");
        if (deviceBeans != null && bizPropListManager != null) {
            List<DeviceBizPropBean> patchList = new ArrayList<>();
            for (DeviceBean deviceBean : deviceBeans) {
                DeviceBizPropBean patch = bizPropListManager.getDeviceBizPropBean(deviceBean.getDevId());
                if (patch != null) {
                    patchList.add(patch);
                }
            }
            return patchList;
        }
        // Returns an empty list, never null, when the home has no cached device list or the
        // manager is missing.
        return new ArrayList<>();
    }

    @Override
    public void remove(@Deprecated Long homeId, String devId) {
        if (bizPropListManager != null) {
            bizPropListManager.remove(devId);
        }
    }

    @Override
    public void clear(Long homeId) {
        List<DeviceBean> deviceBeans = ThingHomeRelationCacheManager.getInstance().getDevList(homeId);
        L.d(TAG, "clear, dev list：" + (deviceBeans != null ? deviceBeans.size() : 0) + " in home " + homeId + ": ");
        // Entries are cleared one device at a time with clearByDevId. removeDevBizPropBeanInHome
        // instead passes the whole id list to one remove call.
        if (deviceBeans == null || bizPropListManager == null) {
            return;
        }
        for (DeviceBean deviceBean : deviceBeans) {
            bizPropListManager.clearByDevId(deviceBean.getDevId());
        }
    }

    @Override
    public void clear() {
        // Clears the whole manager across every home.
        if (bizPropListManager != null) {
            bizPropListManager.clear();
        }
    }

    @Override
    public void removeDevBizPropBeanInHome(Long homeId) {
        List<DeviceBean> deviceBeans = ThingHomeRelationCacheManager.getInstance().getDevList(homeId);
        L.d(TAG, "removeDevBizPropBeanInHome, dev list：" + (deviceBeans != null ? deviceBeans.size() : 0) + " in home " + homeId + ": ");
        if (deviceBeans != null && bizPropListManager != null) {
            List<String> devIdList = new ArrayList<>();
            for (DeviceBean deviceBean : deviceBeans) {
                devIdList.add(deviceBean.getDevId());
            }
            // The id list is built from every device in the home, whether or not each device has a
            // cached bean.
            bizPropListManager.remove(devIdList);
        }
    }

    @Override
    @Nullable
    public DeviceBizPropBean getDeviceBizPropBean(String devId) {
        if (bizPropListManager != null && devId != null) {
            return bizPropListManager.getDeviceBizPropBean(devId);
        }
        return null;
    }

    @Override
    @Nullable
    public DeviceBizPropBean getDeviceBizPropBean(@Deprecated Long homeId, String devId) {
        // homeId is dropped, and the lookup uses the device id alone.
        return getDeviceBizPropBean(devId);
    }

    @Override
    public List<DeviceBizPropBean> getDeviceBizPropBeanListFromLocal(@Deprecated Long homeId) {
        if (bizPropListManager != null) {
            // Loads from the manager's local store with no home filter.
            return bizPropListManager.getDeviceBizPropBeanListFromLocal();
        }
        return new ArrayList<>();
    }
}
