package com.calverex.smart.sdk.api;

import com.calverex.smart.device.bean.ThingDevUpgradeStatusBean;

/**
 * Where a device's firmware upgrade stands now.
 */
public interface IOtaProgressCallback {
    /**
     * Answers one current status, unlike the repeated reports of IDevOTAListener.
     */
    void onSuccess(ThingDevUpgradeStatusBean bean);

    void onFailure(String code, String error);
}
