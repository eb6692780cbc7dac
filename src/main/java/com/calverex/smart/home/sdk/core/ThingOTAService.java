/*
 * Serves one device id; each request runs on this instance's Business, and most are built by
 * devParams. Status reports reach listeners added through DeviceMessageChannel under devId.
 * startFirmwareUpgrade and confirmWarningUpgradeTask give no direct answer, and a start the cloud
 * refuses is dispatched to those same listeners as a FAILURE status. getUpgradeProgress asks the
 * cloud once and converts the JSON answer with toStatusBean, the same shape the device reports.
 */
package com.calverex.smart.home.sdk.core;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.device.bean.UpgradeInfoBean;
import com.calverex.smart.android.device.enums.DevUpgradeStatusEnum;
import com.calverex.smart.android.device.enums.UpgradeModeEnum;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.device.bean.ThingDevUpgradeStatusBean;
import com.calverex.smart.sdk.api.IDevOTAListener;
import com.calverex.smart.sdk.api.IGetOtaInfoCallback;
import com.calverex.smart.sdk.api.IOtaProgressCallback;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingOTAService;

import java.util.ArrayList;
import java.util.List;

/**
 * Firmware of one device. The cloud starts, cancels and reports on an upgrade; the device's status
 * reports come back through the device messaging to the registered listeners (one registration per
 * listener and device, however many service instances register it).
 */
public class ThingOTAService implements IThingOTAService {
    private final String devId;
    /**
     * One Business per service instance, shared by all its requests.
     */
    private final Business business = new Business();

    public ThingOTAService(String devId) {
        this.devId = devId;
    }

    @Override
    public void getFirmwareUpgradeInfo(IGetOtaInfoCallback callback) {
        ApiParams params = new ApiParams(ThingApis.OTA_UPGRADE_INFO, "1.0");
        params.putPostData("devId", devId);
        // The answer is parsed as a list of UpgradeInfoBean and passed on unchanged.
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

    @Override
    public void registerDevOTAListener(IDevOTAListener listener) {
        // The listener is keyed by this service's devId on the singleton channel.
        DeviceMessageChannel.getInstance().addOtaListener(devId, listener);
    }

    /**
     * Progress and the outcome arrive as status reports; a start the cloud refuses is reported as
     * a failure status.
     */
    @Override
    public void startFirmwareUpgrade(List<UpgradeInfoBean> upgradeInfoBeans) {
        ApiParams params = devParams(ThingApis.OTA_UPGRADE_START);
        JSONArray firmwares = new JSONArray();
        // Only type and version are sent per firmware, e.g. {"type":0,"version":"1.2.0"}; an empty
        // list sends an empty array.
        for (UpgradeInfoBean bean : upgradeInfoBeans) {
            JSONObject firmware = new JSONObject();
            firmware.put("type", bean.getType());
            firmware.put("version", bean.getVersion());
            firmwares.add(firmware);
        }
        params.putPostData("firmwares", firmwares);
        business.asyncRequestBoolean(params, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse response, Boolean result, String apiName) {
                // Builds a status locally, so listeners see a refused start the same way as a
                // device report; fields other than status and error stay at their defaults.
                ThingDevUpgradeStatusBean bean = new ThingDevUpgradeStatusBean();
                bean.setDevId(devId);
                bean.setStatus(DevUpgradeStatusEnum.FAILURE);
                bean.setErrorCode(response.getErrorCode());
                bean.setErrorMsg(response.getErrorMsg());
                DeviceMessageChannel.getInstance().dispatchUpgradeStatus(bean);
            }

            @Override
            public void onSuccess(BusinessResponse response, Boolean result, String apiName) {
            }
        });
    }

    @Override
    public void getUpgradeProgress(IOtaProgressCallback callback) {
        // The status answer is parsed as a JSONObject and converted by toStatusBean.
        business.asyncRequest(devParams(ThingApis.OTA_UPGRADE_STATUS), JSONObject.class, new Business.ResultListener<JSONObject>() {
            @Override
            public void onFailure(BusinessResponse response, JSONObject result, String apiName) {
                callback.onFailure(response.getErrorCode(), response.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse response, JSONObject result, String apiName) {
                callback.onSuccess(toStatusBean(devId, result));
            }
        });
    }

    /**
     * Lets an upgrade the device holds back on a warning go on (or not); what follows arrives as
     * status reports.
     */
    @Override
    public void confirmWarningUpgradeTask(String devId, boolean confirm) {
        // Here devId is the parameter, which shadows the field, so the posted id is the one the
        // caller passes.
        ApiParams params = new ApiParams(ThingApis.OTA_WARNING_CONFIRM, "1.0");
        params.putPostData("devId", devId);
        params.putPostData("confirm", confirm);
        // With a null listener, the request's outcome is reported nowhere.
        business.asyncRequestBoolean(params, null);
    }

    @Override
    public void cancelFirmwareUpgrade(IResultCallback callback) {
        business.asyncRequestBoolean(devParams(ThingApis.OTA_UPGRADE_CANCEL), SdkListeners.result(callback));
    }

    @Override
    public void getAutoUpgradeSwitchState(IThingDataCallback<Integer> callback) {
        // The switch state comes back as an Integer.
        business.asyncRequest(devParams(ThingApis.OTA_AUTO_SWITCH_GET), Integer.class, SdkListeners.data(callback));
    }

    @Override
    public void changeAutoUpgradeSwitchState(int state, IResultCallback callback) {
        ApiParams params = devParams(ThingApis.OTA_AUTO_SWITCH_SET);
        params.putPostData("state", state);
        business.asyncRequestBoolean(params, SdkListeners.result(callback));
    }

    private ApiParams devParams(String apiName) {
        ApiParams params = new ApiParams(apiName, "1.0");
        params.putPostData("devId", devId);
        return params;
    }

    /**
     * A status as the cloud answers it and the device reports it: status, progress, firmwareType,
     * statusText, statusTitle, upgradeMode, remainTime, errorCode, errorMsg.
     */
    static ThingDevUpgradeStatusBean toStatusBean(String devId, JSONObject json) {
        ThingDevUpgradeStatusBean bean = new ThingDevUpgradeStatusBean();
        bean.setDevId(devId);
        // fastjson's getIntValue gives 0 for a missing key, so absent numeric fields become 0
        // before any enum lookup.
        bean.setStatus(DevUpgradeStatusEnum.of(json.getIntValue("status")));
        bean.setProgress(json.getIntValue("progress"));
        bean.setFirmwareType(json.getIntValue("firmwareType"));
        // getString gives null for a missing key.
        bean.setStatusText(json.getString("statusText"));
        bean.setStatusTitle(json.getString("statusTitle"));
        bean.setUpgradeModelEnum(UpgradeModeEnum.of(json.getIntValue("upgradeMode")));
        bean.setRemainTime(json.getIntValue("remainTime"));
        // The error code is read as a string, matching setErrorCode in the refused-start path.
        bean.setErrorCode(json.getString("errorCode"));
        bean.setErrorMsg(json.getString("errorMsg"));
        return bean;
    }
}
