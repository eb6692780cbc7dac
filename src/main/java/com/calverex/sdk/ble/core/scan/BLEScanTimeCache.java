/*
 * Records two times per device id in separate concurrent maps: when it was last seen in a scan and
 * when something was started for it. Every method strips colons and lowercases the id, so "AA:BB"
 * and "aabb" reach the same entry. The getters return -1 for an empty id, 0 when there is no
 * entry, and otherwise the stored epoch milliseconds.
 */
package com.calverex.sdk.ble.core.scan;

import android.text.TextUtils;

import com.calverex.smart.android.common.utils.L;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存搜索结果时间
 */
public enum BLEScanTimeCache {
    INSTANCE;

    private static final String TAG = "BLEScanTimeCache";
    private final Map<String,Long> mScanTimeMap = new ConcurrentHashMap<>();
    private final Map<String,Long> mStartTimeMap = new ConcurrentHashMap<>();

    public void addScanTime(String uuid) {
        if(TextUtils.isEmpty(uuid)) {
            return;
        }
        L.d(TAG, "[addScanTime] uuid:" + uuid + " time:" + System.currentTimeMillis());
        // Each call overwrites the previous time, so only the latest sighting is kept.
        uuid = uuid.replace(":", "").toLowerCase();
        mScanTimeMap.put(uuid, System.currentTimeMillis());
    }

    public void addStartTime(String uuid) {
        if(TextUtils.isEmpty(uuid)) {
            return;
        }
        L.d(TAG, "[addStartTime] uuid:" + uuid);
        uuid = uuid.replace(":", "").toLowerCase();
        mStartTimeMap.put(uuid, System.currentTimeMillis());
    }

    /**
     * Clears only the scan-time map; start times stay until clearStartTime.
     */
    public void clearScanTime() {
        L.i(TAG, "[clearScanTime] clear scan time cache");
        mScanTimeMap.clear();
    }

    public void clearStartTime() {
        L.i(TAG, "[clearStartTime] clear start time cache");
        mStartTimeMap.clear();
    }

    public Long getScanTime(String uuid) {
        if(TextUtils.isEmpty(uuid)) {
            // -1 marks an unusable id, while 0 below marks a valid id with no recorded time.
            return -1L;
        }

        uuid = uuid.replace(":", "").toLowerCase();
        if(mScanTimeMap.containsKey(uuid) && mScanTimeMap.get(uuid) != null){
            L.d(TAG, "[getScanTime] uuid:" + uuid + " time:" + mScanTimeMap.get(uuid));
            return mScanTimeMap.get(uuid);
        } else {
            return 0L;
        }
    }

    public Long getStartTime(String uuid) {
        if(TextUtils.isEmpty(uuid)) {
            return -1L;
        }

        uuid = uuid.replace(":", "").toLowerCase();
        // Logs before the lookup, so a missing id is printed with a null time.
        L.d(TAG, "[getStartTime] uuid:" + uuid + " time:" + mStartTimeMap.get(uuid));

        if(mStartTimeMap.containsKey(uuid) && mStartTimeMap.get(uuid) != null){
            return mStartTimeMap.get(uuid);
        } else {
            return 0L;
        }
    }
}
