/*
 * Keeps device business-property beans in memory per home id, in two views: a list per home and a
 * map per home keyed by device id. putBeans replaces both views for a home, but the map skips null
 * beans and beans without a device id that the list still holds. Lookups given a home use the map,
 * while lookups without a home scan the lists in ConcurrentHashMap iteration order. removeBean and
 * updateOtaStatusInHome change the list first and then mirror the change into that home's map. One
 * shared instance comes from getInstance through double-checked locking.
 */
package com.calverex.sdk.home;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.home.sdk.bean.DeviceBizPropBean;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p><strong>NOTICE: </strong>
 * this class has been discarded
 * </p>
 *
 * ThingDeviceBizPropMemoryCache
 * <p>
 * Cache DeviceBizPropBeans in memory by homeId
 *
 */
@Deprecated
public class DeviceBizPropMemoryCache {
    public static final String TAG = "ThingDeviceBizPropMemoryCache";

    /**
     * Volatile is what makes the double-checked lock in getInstance work, so another thread cannot
     * see a reference to a partly built cache.
     */
    public static volatile DeviceBizPropMemoryCache instance;

    /**
     * Per home, device id to bean; invalid beans are left out, and for a repeated device id the
     * later bean wins.
     */
    public final ConcurrentHashMap<Long, Map<String, DeviceBizPropBean>> devMapByHome = new ConcurrentHashMap<>();

    /**
     * Per home, a copy of the list given to putBeans, nulls and duplicates included;
     * CopyOnWriteArrayList lets the scans iterate a snapshot without
     * ConcurrentModificationException while another thread removes.
     */
    public final ConcurrentHashMap<Long, List<DeviceBizPropBean>> beanListByHome = new ConcurrentHashMap<>();

    /**
     * single-instance
     *
     * @return DeviceBizPropMemoryCache
     */
    public static DeviceBizPropMemoryCache getInstance() {
        if (instance == null) {
            synchronized (DeviceBizPropMemoryCache.class) {
                if (instance == null) {
                    instance = new DeviceBizPropMemoryCache();
                }
            }
        }
        return instance;
    }

    public void putBeans(Long homeId, List<DeviceBizPropBean> beans) {
        // Null or empty input is ignored and leaves any existing entry for that home, so an empty
        // list cannot clear a home; removeHome does that.
        if (homeId == null || beans == null || beans.isEmpty()) {
            L.d(TAG, String.format(Locale.ENGLISH, "illegalParams, homeId: %d, beans == null || beans.isEmpty(): %s",
                    homeId, (beans == null || beans.isEmpty())));
            return;
        }
        ConcurrentHashMap<String, DeviceBizPropBean> deviceMap = new ConcurrentHashMap<>();
        beans.forEach(d -> {
            // Returning here skips only this element; the remaining beans are still mapped.
            if (d == null || TextUtils.isEmpty(d.getDevId())) {
                L.e(TAG, "illegal deviceBizPropBean.");
                return;
            }
            // With two beans A1 and A2 that both have devId "x", the map keeps A2 while the list
            // keeps both, so getBean returns A2 but findBean returns A1.
            deviceMap.put(d.getDevId(), d);
        });
        // The cache keeps its own list, so later changes to the caller's list do not reach it; the
        // bean objects themselves are shared.
        beanListByHome.put(homeId, new CopyOnWriteArrayList<>(beans));
        // put returns the previous map, so a non-null result means this home was already cached.
        if (devMapByHome.put(homeId, deviceMap) != null) {
            L.i(TAG, "put -> UPDATE.");
        } else {
            L.i(TAG, "put -> NEW.");
        }
    }

    @Nullable
    public List<DeviceBizPropBean> getBeans(Long homeId) {
        if (homeId == null) {
            return null;
        }
        return beanListByHome.get(homeId);
    }

    @Nullable
    public Map<String, DeviceBizPropBean> getBeanMap(Long homeId) {
        if (homeId == null) {
            return null;
        }
        return devMapByHome.get(homeId);
    }

    /**
     * this 'homeId' is important as long as you can provide it.
     *
     * @param homeId homeId
     */
    public void removeBean(Long homeId, String devId) {
        if (devId == null) {
            L.w(TAG, "illegal params devId.");
            return;
        }
        // Without a home id, homes are scanned and only the first home holding the device loses
        // it; the loop stops there.
        if (homeId == null) {
            for (Map.Entry<Long, List<DeviceBizPropBean>> homeEntry : beanListByHome.entrySet()) {
                List<DeviceBizPropBean> deviceBizPropBeans = homeEntry.getValue();
                DeviceBizPropBean bean = findBeanInList(devId, deviceBizPropBeans);
                if (bean != null) {
                    L.d(TAG, String.format(Locale.ENGLISH, "found deviceBizPropBean{devId=%s} in homeId: %d)",
                            bean.getDevId(), homeEntry.getKey()));
                    deviceBizPropBeans.remove(bean);
                    Map<String, DeviceBizPropBean> devMap = devMapByHome.get(homeEntry.getKey());
                    if (devMap != null) {
                        devMap.remove(bean.getDevId());
                    }
                    break;
                }
            }
        } else {
            List<DeviceBizPropBean> deviceBizPropBeans = beanListByHome.get(homeId);
            if (deviceBizPropBeans != null) {
                DeviceBizPropBean bean = findBeanInList(devId, deviceBizPropBeans);
                if (bean != null) {
                    L.d(TAG, String.format(Locale.ENGLISH, "found deviceBizPropBean{devId=%s} in homeId: %d)",
                            bean.getDevId(), homeId));
                    deviceBizPropBeans.remove(bean);
                    Map<String, DeviceBizPropBean> devMap = devMapByHome.get(homeId);
                    if (devMap != null) {
                        devMap.remove(bean.getDevId());
                    }
                }
            }
        }
    }

    @Nullable
    public DeviceBizPropBean getBean(Long homeId, String devId) {
        //return null if illegal params
        Map<String, DeviceBizPropBean> beanMap = getBeanMap(homeId);
        if (beanMap == null || TextUtils.isEmpty(devId)) {
            return null;
        }
        return beanMap.get(devId);
    }

    /**
     * matching the first occurrence of 'devId' in cache
     *
     * @param devId devId
     * @return DeviceBizPropBean
     */
    @Nullable
    public DeviceBizPropBean findBean(String devId) {
        if (devId == null) {
            L.w(TAG, "illegal params devId.");
            return null;
        }
        // Home order here is the hash map's iteration order, so a device cached under several
        // homes may be found in any of them.
        for (Map.Entry<Long, List<DeviceBizPropBean>> homeEntry : beanListByHome.entrySet()) {
            List<DeviceBizPropBean> deviceBizPropBeans = homeEntry.getValue();
            DeviceBizPropBean bean = findBeanInList(devId, deviceBizPropBeans);
            if (bean != null) {
                L.d(TAG, String.format(Locale.ENGLISH, "found deviceBizPropBean{devId=%s} in homeId: %d)",
                        bean.getDevId(), homeEntry.getKey()));
                return bean;
            }
        }
        //find nothing
        return null;
    }

    public void updateOtaStatus(String devId, int newStatus) {
        if (devId == null) {
            L.w(TAG, "illegal params devId.");
            return;
        }
        // Stops at the first home where a matching bean was updated; other homes holding the same
        // device keep their old status.
        for (Map.Entry<Long, List<DeviceBizPropBean>> homeEntry : beanListByHome.entrySet()) {
            if (updateOtaStatusInHome(devId, newStatus, homeEntry.getKey(), homeEntry.getValue())) {
                break;
            }
        }
    }

    public final DeviceBizPropBean findBeanInList(String devId, List<DeviceBizPropBean> deviceBizPropBeans) {
        if (devId == null || deviceBizPropBeans == null) {
            L.w(TAG, "illegal params devId or deviceBizPropBeans.");
            return null;
        }
        // Linear scan that skips null entries and returns the first bean whose devId equals the
        // given one.
        for (DeviceBizPropBean propBean : deviceBizPropBeans) {
            if (propBean == null) {
                continue;
            }
            if (devId.equals(propBean.getDevId())) {
                L.i(TAG, "find devId: "
                        + devId
                        + ", with bean: "
                        + propBean);
                return propBean;
            }
        }
        return null;
    }

    public final boolean updateOtaStatusInHome(String devId, int newStatus, Long homeId, List<DeviceBizPropBean> deviceBizPropBeans) {
        if (devId == null || homeId == null || deviceBizPropBeans == null) {
            L.w(TAG, "illegal params devId or homeId or deviceBizPropBeans.");
            return false;
        }
        L.d(TAG, "findBeanAndUpdate, traverse homeId: " + homeId);
        boolean update = false;
        //update bean in 'list'
        for (final DeviceBizPropBean propBean : deviceBizPropBeans) {
            if (propBean == null) {
                continue;
            }
            if (devId.equals(propBean.getDevId())) {
                L.i(TAG, "find devId: "
                        + devId
                        + ", with bean: "
                        + propBean);
                propBean.setOtaUpgradeStatus(newStatus);
                update = true;
                //update synchronously with 'map'
                Map<String, DeviceBizPropBean> beanMap = devMapByHome.get(homeId);
                if (beanMap != null) {
                    DeviceBizPropBean b = beanMap.get(devId);
                    if (b != null) {
                        b.setOtaUpgradeStatus(newStatus);
                    }
                }
                L.d(TAG, "updated devId: " + devId + " with new ota status: " + newStatus + " successfully");
            }
        }
        return update;
    }

    /**
     * Drops both views for the home so neither lookup path can still find its beans.
     */
    public void removeHome(Long homeId) {
        if (homeId == null) {
            return;
        }
        beanListByHome.remove(homeId);
        devMapByHome.remove(homeId);
    }

    /**
     * Empties both views, leaving the singleton in place and reusable.
     */
    public void clear() {
        beanListByHome.clear();
        devMapByHome.clear();
    }
}
