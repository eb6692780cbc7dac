/*
 * Collects one map per pairing request in a process-wide singleton, so every caller adds to and
 * reads the same list. Each record keeps its keys in insertion order and is stamped with the
 * wall-clock time of the call. The class has no way to remove records.
 */
package com.calverex.sdk.hardware;

import com.calverex.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a record of each pairing the SDK was asked to run.
 */
public final class ActivatorRecorder {
    private static final String TAG = "ActivatorRecorder";
    private static final ActivatorRecorder INSTANCE = new ActivatorRecorder();
    /**
     * The synchronized wrapper lets recordActivation be called from several threads at once.
     */
    private final List<Map<String, Object>> records = Collections.synchronizedList(new ArrayList<>());

    public static ActivatorRecorder getInstance() {
        return INSTANCE;
    }

    public void recordActivation(String token, int deviceType, String uuid, String productId, String mac, String address, Map<String, Object> extendsData) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("time", System.currentTimeMillis());
        record.put("token", token);
        record.put("deviceType", deviceType);
        record.put("uuid", uuid);
        record.put("productId", productId);
        record.put("mac", mac);
        record.put("address", address);
        record.put("extendsData", extendsData);
        records.add(record);
        L.i(TAG, "record " + record);
    }

    public List<Map<String, Object>> getRecords() {
        // Copying gives callers a snapshot they can change without touching the shared list, but
        // the record maps inside are the same objects, not copies.
        return new ArrayList<>(records);
    }
}
