/*
 * Reports one multi-mode activator run on an Rx emitter. Success emits the paired device and
 * completes, while failure logs and errors with the numeric code. A pause state is read by
 * reflection and logged with its evidence; only a known failure then stops the activator and
 * errors the stream with a code built from stage and status. Callbacks that arrive after the
 * subscriber has disposed are ignored, except that pause states are still logged.
 */
package com.renlaro.android.hholove.impl.model;

import android.os.Bundle;

import com.elvishew.xlog.XLog;
import com.renlaro.android.commonbase.exception.RxException;
import com.renlaro.android.sls.module.api.SlsApi;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.sdk.api.IExtMultiModeActivatorListener;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.MultiModeActivatorBean;
import com.calverex.smart.sdk.bean.PauseStateData;

import io.reactivex.rxjava3.core.ObservableEmitter;

import org.json.JSONObject;

class MultiModeActivatorListener implements IExtMultiModeActivatorListener {
    public final ObservableEmitter emitter;
    public final MultiModeActivatorBean activatorBean;

    public MultiModeActivatorListener(ObservableEmitter observableEmitter, MultiModeActivatorBean multiModeActivatorBean) {
        this.emitter = observableEmitter;
        this.activatorBean = multiModeActivatorBean;
    }

    @Override
    public final void onActivatorStatePauseCallback(PauseStateData pauseStateData) {
        int configStage;
        // -1 stands for a missing or non-numeric field and never matches a reason below.
        int status = -1;
        Object stageValue = AddDeviceModel.readProperty(pauseStateData, "configStage");
        if (stageValue instanceof Number) {
            configStage = ((Number) stageValue).intValue();
        } else {
            configStage = -1;
        }
        Object statusValue = AddDeviceModel.readProperty(pauseStateData, "status");
        if (statusValue instanceof Number) {
            status = ((Number) statusValue).intValue();
        }
        // If the pause data's uuid is a String, it replaces this value for logging only;
        // stopActivator below still uses the bean's uuid.
        String uuid = this.activatorBean.uuid;
        Object uuidValue = AddDeviceModel.readProperty(pauseStateData, "uuid");
        if (uuidValue instanceof String) {
            uuid = (String) uuidValue;
        }
        String reason = null;
        // Only failure pairs get a reason. Success pairs such as (2,0) or (3,9), and unknown
        // pairs, leave it null, which skips the error further down.
        if (configStage == 0 && status == 1) {
            reason = "config_info_error";
        } else if (configStage == 1 && status == 1) {
            reason = "delegate_info_error";
        } else if (configStage == 2) {
            if (status == 1) {
                reason = "network_info_error";
            } else if (status == 2) {
                reason = "ssid_not_found";
            } else if (status == 3) {
                reason = "wrong_password";
            } else if (status == 4) {
                reason = "router_connect_failed";
            } else if (status == 5) {
                reason = "dhcp_failed";
            }
        } else if (configStage == 3) {
            if (status == 1) {
                reason = "activation_info_error";
            } else if (status == 6) {
                reason = "cloud_connect_failed";
            } else if (status == 7) {
                reason = "cloud_url_failed";
            } else if (status == 8) {
                reason = "activation_request_failed";
            }
        }
        JSONObject evidence = AddDeviceModel.buildPauseEvidence(configStage, status);
        Bundle bundle = new Bundle();
        // The evidence travels as a JSON string inside the bundle sent with the log.
        bundle.putString("app_evidence", evidence.toString());
        XLog.i("AddDeviceModel: newMultiModeActivator pause state. uuid=%s, configStage=%d, status=%d, reason=%s", uuid, configStage, status, reason);
        // 暂停状态连同 app_evidence 上报 SLS。
        String stageText = String.valueOf(configStage);
        String statusText = String.valueOf(status);
        // This log is sent before the disposal check, so a pause is logged even when no subscriber
        // is left.
        SlsApi.get().sendLog("provision_sdk_pause_state", uuid, stageText, statusText, reason == null ? "unknown" : reason, bundle);
        ObservableEmitter observableEmitter = this.emitter;
        // 下游已释放或暂停状态不是已知失败时不再处理。
        if (observableEmitter.isDisposed() || reason == null) {
            return;
        }
        try {
            // A failed stop is only logged; the error below is still emitted.
            ThingHomeSdk.getActivator().newMultiModeActivator().stopActivator(this.activatorBean.uuid);
        } catch (Exception e) {
            XLog.w("AddDeviceModel: stopActivator after pause state failed: %s", e.getMessage());
        }
        // For example, stage 2 with status 3 gives a code ending in pause_2_3 and the message
        // wrong_password.
        observableEmitter.onError(new RxException().setCode("tuya_pause_" + configStage + "_" + status).setMsg(reason));
    }

    @Override
    public final void onFailure(int code, String message, Object handle) {
        ObservableEmitter observableEmitter = this.emitter;
        // 下游已释放则不再发射。
        if (observableEmitter.isDisposed()) {
            return;
        }
        // The handle is logged by class name only, or as null.
        XLog.e("AddDeviceModel: newMultiModeActivator onFailure. Code: %d, Message: %s, handle_type=%s", code, message,
                handle == null ? "null" : handle.getClass().getSimpleName());
        String codeText = String.valueOf(code);
        SlsApi.get().sendLog("PAIRING_ERROR", "newMultiModeActivator_onFailure", codeText, message, this.activatorBean.uuid, null);
        // The code reaches subscribers as text, e.g. -1 becomes "-1"; an exception from onError is
        // printed, not passed back to the SDK.
        try {
            RxException rxException = new RxException();
            rxException.setCode(String.valueOf(code));
            rxException.setMsg(message);
            observableEmitter.onError(rxException);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onSuccess(DeviceBean deviceBean) {
        ObservableEmitter observableEmitter = this.emitter;
        // 下游已释放则不再发射。
        if (observableEmitter.isDisposed()) {
            return;
        }
        // deviceBean must not be null, or getDevId throws before anything is emitted.
        XLog.i("AddDeviceModel: newMultiModeActivator onSuccess. DeviceId: %s, meta_present=%s", deviceBean.getDevId(), deviceBean.getMeta() != null);
        observableEmitter.onNext(deviceBean);
        observableEmitter.onComplete();
    }
}
