package com.calverex.smart.sdk.api;

import com.calverex.smart.device.bean.ThingDevUpgradeStatusBean;

/**
 * Status reports of a device's firmware upgrade.
 */
public interface IDevOTAListener {
    /**
     * Called for each status report of the upgrade.
     */
    void firmwareUpgradeStatus(ThingDevUpgradeStatusBean bean);
}
