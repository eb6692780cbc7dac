package com.calverex.smart.home.sdk.core;

import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.device.bean.UpgradeInfoBean;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.sdk.api.IGetOtaInfoCallback;
import com.calverex.smart.sdk.api.IThingOTAService;

import java.util.ArrayList;

/**
 * Firmware the cloud offers for one device.
 */
public class ThingOTAService implements IThingOTAService {
    private final String devId;
    private final Business business = new Business();

    public ThingOTAService(String devId) {
        this.devId = devId;
    }

    @Override
    public void getFirmwareUpgradeInfo(IGetOtaInfoCallback callback) {
        ApiParams params = new ApiParams(ThingApis.OTA_UPGRADE_INFO, "1.0");
        params.putPostData("devId", devId);
        business.asyncArrayList(params, UpgradeInfoBean.class, new Business.ResultListener<ArrayList<UpgradeInfoBean>>() {
            @Override
            public void onFailure(BusinessResponse response, ArrayList<UpgradeInfoBean> result, String apiName) {
                callback.onFailure(response.getErrorCode(), response.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse response, ArrayList<UpgradeInfoBean> result, String apiName) {
                callback.onSuccess(result);
            }
        });
    }
}
