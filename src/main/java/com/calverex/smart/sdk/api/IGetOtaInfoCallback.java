package com.calverex.smart.sdk.api;

import com.calverex.smart.android.device.bean.UpgradeInfoBean;

import java.util.List;

/**
 * Firmware the cloud offers for a device.
 */
public interface IGetOtaInfoCallback {
    void onSuccess(List<UpgradeInfoBean> upgradeInfoBeans);

    /**
     * Here code and error come as strings.
     */
    void onFailure(String code, String error);
}
