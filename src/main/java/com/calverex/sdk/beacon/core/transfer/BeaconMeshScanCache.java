/*
 * Process-wide singleton cache for mesh scan results, keyed by MAC address normalised by removing
 * colons and upper-casing. For example, "aa:bb:cc:dd:ee:ff" and "AABBCCDDEEFF" hit the same entry.
 * It keeps two groups: scanned beans with their node ids and pair keys, and a pre-request group of
 * node ids, pair keys and one mesh id. remove() and clearPairKey() touch only the first group,
 * removeReqCache() and clearPreReqCache() only the second, and clearCache() empties both.
 */
package com.calverex.sdk.beacon.core.transfer;

import com.renlaro.android.hholove.impl.P2PLogMapper;
import com.calverex.smart.android.blemesh.bean.SearchDeviceBean;
import com.calverex.smart.android.common.utils.L;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum BeaconMeshScanCache {
    INSTANCE;

    private static final String TAG = "BeaconMeshScanCache";
    public final Map<String, String> pairKeyMap;
    /**
     * Starts as null and becomes an empty string after clearPreReqCache(); otherwise it holds
     * whatever setPreReqMeshId() last stored. Unlike the maps, it is a plain field.
     */
    private String preReqMeshId;
    public final Map<String, Integer> preReqNodeIdMap;
    public final Map<String, String> preReqPairKeyMap;
    public final Map<String, SearchDeviceBean> searchDeviceBeanMap;

    private BeaconMeshScanCache() {
        this.searchDeviceBeanMap = new ConcurrentHashMap<>();
        this.pairKeyMap = new ConcurrentHashMap<>();
        // nodeIdMap is declared further down, but because it is final it must still be assigned
        // here with the other maps.
        this.nodeIdMap = new ConcurrentHashMap<>();
        this.preReqNodeIdMap = new ConcurrentHashMap<>();
        this.preReqPairKeyMap = new ConcurrentHashMap<>();
    }

    public final Map<String, Integer> nodeIdMap;

    /**
     * A null mac throws NullPointerException at replaceAll, before the map is touched.
     */
    public void addNodeId(String mac, int nodeId) {
        L.i(TAG, "[addNodeId] mac:" + mac + ", nodeId:" + nodeId);
        this.nodeIdMap.put(mac.replaceAll(":", "").toUpperCase(), nodeId);
    }

    /**
     * ConcurrentHashMap rejects null values, so a null pairKey throws NullPointerException instead
     * of clearing the entry.
     */
    public void addPairKey(String mac, String pairKey) {
        this.pairKeyMap.put(mac.replaceAll(":", "").toUpperCase(), pairKey);
    }

    public void addPreReqNodeId(String mac, int nodeId) {
        L.i(TAG, "[addPreReqNodeId] mac:" + mac + ", nodeId:" + nodeId);
        this.preReqNodeIdMap.put(mac.replaceAll(":", "").toUpperCase(), nodeId);
    }

    public void addPreReqPairKey(String mac, String pairKey) {
        this.preReqPairKeyMap.put(mac.replaceAll(":", "").toUpperCase(), pairKey);
    }

    /**
     * A null bean is logged and ignored, but a bean whose MAC is null still throws when the key is
     * normalised.
     */
    public void addSearchDeviceBean(SearchDeviceBean searchDeviceBean) {
        if (searchDeviceBean == null) {
            L.e(TAG, "[addScanDeviceBean] bean is NULL!!!");
            return;
        }
        L.i(TAG, "[addSearchDeviceBean] mac:" + searchDeviceBean.getMacAdress() + ", nodeId:" + searchDeviceBean.getMeshAddress());
        this.searchDeviceBeanMap.put(searchDeviceBean.getMacAdress().replaceAll(":", "").toUpperCase(), searchDeviceBean);
    }

    public void clearCache() {
        this.searchDeviceBeanMap.clear();
        this.pairKeyMap.clear();
        this.nodeIdMap.clear();
        clearPreReqCache();
        L.i(TAG, "[clearCache] ");
    }

    public void clearPairKey() {
        this.pairKeyMap.clear();
    }

    public void clearPreReqCache() {
        this.preReqMeshId = "";
        this.preReqNodeIdMap.clear();
        this.preReqPairKeyMap.clear();
        L.e(TAG, "[clearPreReqCache] ");
    }

    public SearchDeviceBean get(String mac) {
        return this.searchDeviceBeanMap.get(mac.replaceAll(":", "").toUpperCase());
    }

    /**
     * Returns 0 when no entry exists, so a stored node id of 0 cannot be told apart from a missing
     * one.
     */
    public int getNodeId(String mac) {
        Integer num = this.nodeIdMap.get(mac.replaceAll(":", "").toUpperCase());
        if (num == null) {
            L.e(TAG, "[getNodeId] not nodeId cache:" + mac);
            return 0;
        }
        L.i(TAG, "[getNodeId] mac:" + mac + ", nodeId:" + num);
        return num;
    }

    /**
     * Returns null when the MAC has no pair key.
     */
    public String getPairKey(String mac) {
        return this.pairKeyMap.get(mac.replaceAll(":", "").toUpperCase());
    }

    public String getPreReqMeshId() {
        return this.preReqMeshId;
    }

    public int getPreReqNodeId(String mac) {
        Integer num = this.preReqNodeIdMap.get(mac.replaceAll(":", "").toUpperCase());
        if (num == null) {
            L.e(TAG, "[getPreReqNodeId] not nodeId cache:" + mac);
            return 0;
        }
        L.i(TAG, "[getPreReqNodeId] key:" + mac + ", nodeId:" + num);
        return num;
    }

    public String getPreReqPairKey(String mac) {
        return this.preReqPairKeyMap.get(mac.replaceAll(":", "").toUpperCase());
    }

    /**
     * Pre-request entries for the same MAC are left in place; removeReqCache() clears those.
     */
    public void remove(String mac) {
        this.searchDeviceBeanMap.remove(mac.replaceAll(":", "").toUpperCase());
        this.pairKeyMap.remove(mac.replaceAll(":", "").toUpperCase());
        this.nodeIdMap.remove(mac.replaceAll(":", "").toUpperCase());
    }

    public void removeReqCache(String mac) {
        this.preReqNodeIdMap.remove(mac.replaceAll(":", "").toUpperCase());
        this.preReqPairKeyMap.remove(mac.replaceAll(":", "").toUpperCase());
    }

    /**
     * Any value is stored as given, including null, which getPreReqMeshId() will then return.
     */
    public void setPreReqMeshId(String meshId) {
        P2PLogMapper.logDebug("[setPreReqMeshId] preReqMeshId:", meshId, TAG);
        this.preReqMeshId = meshId;
    }
}
