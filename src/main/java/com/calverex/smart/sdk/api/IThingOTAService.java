package com.calverex.smart.sdk.api;

import com.calverex.smart.android.device.bean.UpgradeInfoBean;

import java.util.List;

/**
 * Firmware of one device: what the cloud offers, the upgrade and its status reports, and the
 * auto-upgrade switch (1 on, 0 off).
 */
public interface IThingOTAService {
    void getFirmwareUpgradeInfo(IGetOtaInfoCallback callback);

    void registerDevOTAListener(IDevOTAListener listener);

    void startFirmwareUpgrade(List<UpgradeInfoBean> upgradeInfoBeans);

    void getUpgradeProgress(IOtaProgressCallback callback);

    /**
     * Answers the warned upgrade task of devId; false declines it.
     */
    void confirmWarningUpgradeTask(String devId, boolean confirm);

    void cancelFirmwareUpgrade(IResultCallback callback);

    void getAutoUpgradeSwitchState(IThingDataCallback<Integer> callback);

    /**
     * state is 1 for on and 0 for off, the same values getAutoUpgradeSwitchState answers.
     */
    void changeAutoUpgradeSwitchState(int state, IResultCallback callback);
}
