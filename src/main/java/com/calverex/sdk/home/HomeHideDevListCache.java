/*
 * Keeps per-home lists of DeviceAndGroupInHomeBean in memory and mirrors each change to
 * preferences as JSON, under a fixed prefix followed by the home id. On a memory miss, reads fall
 * back to preferences and cache the parsed result. The public methods synchronize on the instance,
 * while preference writes run later on a single-thread executor under a separate lock. Memory is
 * therefore updated before the write lands. clearAll touches memory only, while removeHome clears
 * both memory and storage.
 */
package com.calverex.sdk.home;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.calverex.smart.android.base.utils.PreferencesUtil;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.home.sdk.bean.DeviceAndGroupInHomeBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomeHideDevListCache {
    public volatile static HomeHideDevListCache instance = null;
    /**
     * A key may map to a null list, for example after resetList with null on a new home, and
     * containsKey still reports such a key as present.
     */
    public Map<Long, List<DeviceAndGroupInHomeBean>> devListByHomeId = Collections.synchronizedMap(new LinkedHashMap<Long, List<DeviceAndGroupInHomeBean>>());

    /**
     * Serialises the background preference writes with one another; it is separate from the
     * instance monitor used by the public methods.
     */
    public Object lock = new Object();

    public HomeHideDevListCache() {
    }

    public static HomeHideDevListCache getInstance() {
        if (instance == null) {
            synchronized (HomeHideDevListCache.class) {
                if (instance == null) {
                    instance = new HomeHideDevListCache();
                }
            }
        }

        return instance;
    }

    public synchronized void resetList(final Long homeId, final List<DeviceAndGroupInHomeBean> devList) {
        L.d(TAG, "resetHomeHideDevList " + (devList == null || devList.size() == 0));
        // A null or empty list removes an existing entry. For a home not yet in the map the list
        // is stored as given, even null, so getList will not reread preferences for that home.
        if (devListByHomeId.containsKey(homeId) && (devList == null || devList.size() == 0)) {
            devListByHomeId.remove(homeId);
        } else {
            devListByHomeId.put(homeId, devList);
        }
        // Persists even after the entry was removed, so an empty list also blanks the stored
        // value.
        persistToLocal(homeId, devList);
    }

    public final void persistToLocal(final Long homeId, final List<DeviceAndGroupInHomeBean> devList) {
        // Returns before the write happens; the task captures devList itself, so later changes to
        // that list object can reach storage.
        ThingExecutor.getInstance().executeSingleThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    try {
                        if (devList == null || devList.size() == 0) {
                            PreferencesUtil.set("s_home_hide_dev" + String.valueOf(homeId), "");
                        } else {
                            // DisableCircularReferenceDetect writes repeated objects in full
                            // instead of as fastjson $ref references.
                            PreferencesUtil.set("s_home_hide_dev" + String.valueOf(homeId), JSON.toJSONString(devList, new SerializerFeature[]{SerializerFeature.DisableCircularReferenceDetect}));
                        }
                        L.d(TAG, "saveHomeHideDevListToLocalCache:" + PreferencesUtil.getString("s_home_hide_dev" + String.valueOf(homeId)));
                    } catch (Exception e) {
                        L.e("", e.getMessage());
                    }
                }
            }

        });
    }

    public synchronized List<DeviceAndGroupInHomeBean> getList(final Long homeId) {
        try {
            // A cached entry wins, even when it is null.
            if (devListByHomeId.containsKey(homeId)) {
                return devListByHomeId.get(homeId);
            }
            String readCache = PreferencesUtil.getString("s_home_hide_dev" + homeId);
            L.d(TAG, "read local data :" + readCache);
            // Whatever parsing yields, null included, is cached, so storage is read at most once
            // per home until that home is removed. A parse exception returns null and caches
            // nothing.
            List<DeviceAndGroupInHomeBean> list = JSON.parseArray(readCache, DeviceAndGroupInHomeBean.class);
            devListByHomeId.put(homeId, list);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized void removeList(final Long homeId, final List<DeviceAndGroupInHomeBean> devList) {
        L.d(TAG, "removeHomeHideDevList");
        // Only homes already in memory are edited, and a list held only in preferences is not
        // loaded first.
        if (devListByHomeId.containsKey(homeId)) {
            List<DeviceAndGroupInHomeBean> tempList = new ArrayList<DeviceAndGroupInHomeBean>();
            List<DeviceAndGroupInHomeBean> temp = devListByHomeId.get(homeId);
            // A null or empty removal list leaves memory and storage untouched. Matching relies on
            // DeviceAndGroupInHomeBean's equals and hashCode.
            if (devList != null && devList.size() > 0) {
                HashSet removeSet = new HashSet(devList);
                Iterator<DeviceAndGroupInHomeBean> iter = temp.iterator();
                while (iter.hasNext()) {
                    DeviceAndGroupInHomeBean bean = iter.next();
                    if (!removeSet.contains(bean)) {
                        tempList.add(bean);
                    }
                }
                devListByHomeId.put(homeId, tempList);
                persistToLocal(homeId, tempList);
            }
        }
    }

    public synchronized Boolean containsBizId(Long homeId, String bizId) {
        try {
            List<DeviceAndGroupInHomeBean> list = getList(homeId);
            if (list != null && !list.isEmpty()) {
                Iterator<DeviceAndGroupInHomeBean> it = list.iterator();
                while (it.hasNext()) {
                    DeviceAndGroupInHomeBean item = it.next();
                    // The first item whose bizId equals the argument returns true. A missing or
                    // empty list, or any exception, gives false.
                    if (item.getBizId().equals(bizId)) {
                        return Boolean.valueOf(true);
                    }
                }
                return Boolean.valueOf(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Boolean.valueOf(false);
    }

    public synchronized void addList(final Long homeId, final List<DeviceAndGroupInHomeBean> devList) {
        L.d(TAG, "addHomeHideDevList");
        Set<DeviceAndGroupInHomeBean> resultSet;
        // getList loads from preferences on a miss, so a stored list is merged with the new items
        // rather than replaced by them.
        if (devListByHomeId.containsKey(homeId) || getList(homeId) != null) {
            List<DeviceAndGroupInHomeBean> temp = devListByHomeId.get(homeId);
            if (temp == null) {
                temp = new ArrayList<DeviceAndGroupInHomeBean>();
            }
            // Merging through a HashSet drops duplicates and the previous order: [a, b] plus [b,
            // c] gives a, b and c in hash order.
            resultSet = new HashSet<DeviceAndGroupInHomeBean>(temp);
            resultSet.addAll(devList);

            devListByHomeId.put(homeId, new ArrayList<DeviceAndGroupInHomeBean>(resultSet));
        } else {
            // Stores the caller's own list object, not a copy.
            devListByHomeId.put(homeId, devList);
        }
        persistToLocal(homeId, devListByHomeId.get(homeId));
    }

    synchronized public void removeHome(final Long homeId) {
        devListByHomeId.remove(homeId);

        // Also deletes the stored preference, so this home is not reloaded from storage.
        PreferencesUtil.remove("s_home_hide_dev" + homeId);
    }

    synchronized public void clearAll() {
        // Clears memory only; stored lists remain, and getList reads each one back on its next
        // call for that home.
        devListByHomeId.clear();
    }

    public static final String TAG = "ThingHomeHideDevListCache";
}
