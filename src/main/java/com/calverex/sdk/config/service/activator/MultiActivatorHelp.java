/*
 * Keeps one concurrent set of ids for devices in multi-mode activation. Each bean adds one id: its
 * uuid if present, otherwise its converted mac, otherwise its converted address. isMacInSet
 * converts its argument before the lookup, while isUuidInSet looks up the raw string, so both
 * kinds of id share the set.
 */
package com.calverex.sdk.config.service.activator;

import android.text.TextUtils;

import com.calverex.sdk.ble.core.blemesh.BleMeshLogger;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.device.utils.ThingBleUtil;
import com.calverex.smart.sdk.bean.MultiModeActivatorBean;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 保存多模配网设备的 uuid 或 mac。
 */
public enum MultiActivatorHelp {
    INSTANCE;

    private static final String TAG = "MultiActivatorHelp";

    /**
     * Copy-on-write set: duplicates are ignored, and reads see a stable snapshot while other
     * threads add to it.
     */
    private final Set<String> multiUuidOrMacSet = new CopyOnWriteArraySet<>();

    public void clearMacOrUuidSet() {
        L.i(TAG, "clearMacOrUuidSet");
        multiUuidOrMacSet.clear();
    }

    public boolean isMacInSet(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        // An empty set returns false before the mac conversion runs.
        if (multiUuidOrMacSet.isEmpty()) {
            return false;
        }
        String newMac = ThingBleUtil.convertMac(mac);
        return multiUuidOrMacSet.contains(newMac);
    }

    public boolean isUuidInSet(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return false;
        }
        if (multiUuidOrMacSet.isEmpty()) {
            return false;
        }
        return multiUuidOrMacSet.contains(uuid);
    }

    /**
     * Only the first non-empty field is stored. A bean with both a uuid and a mac adds just the
     * uuid, so isMacInSet on its mac returns false.
     */
    public void putUuidOrMacInSet(MultiModeActivatorBean multiModeActivatorBean) {
        if (multiModeActivatorBean != null) {
            if (!TextUtils.isEmpty(multiModeActivatorBean.uuid)) {
                BleMeshLogger.appendAndLogInfo(new StringBuilder("put uuid:"), multiModeActivatorBean.uuid, ", in set", TAG);
                multiUuidOrMacSet.add(multiModeActivatorBean.uuid);
                return;
            }
            if (!TextUtils.isEmpty(multiModeActivatorBean.mac)) {
                BleMeshLogger.appendAndLogInfo(new StringBuilder("put mac:"), multiModeActivatorBean.mac, ", in set", TAG);
                multiUuidOrMacSet.add(ThingBleUtil.convertMac(multiModeActivatorBean.mac));
                return;
            }
            if (!TextUtils.isEmpty(multiModeActivatorBean.address)) {
                BleMeshLogger.appendAndLogInfo(new StringBuilder("put address:"), multiModeActivatorBean.address, ", in set", TAG);
                multiUuidOrMacSet.add(ThingBleUtil.convertMac(multiModeActivatorBean.address));
            }
        }
    }
}
