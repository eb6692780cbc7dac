/*
 * Single-instance enum for checking and starting the reset of a BLE/Wi-Fi device.
 * checkBleWifiDeviceReset hex-encodes the product id bytes from the scan packet and passes them
 * with the short chain to a pdbbqdp request. It then turns the asynchronous reply into a
 * CheckResultBean or an error on the caller's callback. startResetBleWifiDevice only hands its
 * arguments on to dbbdpbd.
 */
package com.calverex.sdk.ble.core.manager;

import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.calverex.sdk.ble.core.blemesh.BleMeshLogger;
import com.calverex.sdk.ble.core.connect.bean.ResetKeyBean;
import com.calverex.sdk.bluetooth.dbbdpbd;
import com.calverex.sdk.bluetooth.pdbbqdp;
import com.calverex.smart.android.ble.api.CheckResultBean;
import com.calverex.smart.android.ble.bean.CheckDeviceSetting;
import com.calverex.smart.android.ble.bean.ResetBleSetting;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.api.IResultCallback;

@RequiresApi(18)
public enum ResetScanDeviceManager {
    INSTANCE;
    private final static String TAG = "ResetScanDeviceManager";

    /**
     * Each byte becomes two uppercase hex digits, so {0x0A, -1} gives "0AFF"; null or empty input
     * gives "".
     */
    private String byteToString(byte[] b) {
        final StringBuilder sb = new StringBuilder();
        if (b != null && b.length > 0) {
            for (int i = 0; i < b.length; i++) {
                final byte b0 = b[i];
                sb.append(String.format("%02X", b0));
            }
        }
        return sb.toString();
    }

    public void checkBleWifiDeviceReset(CheckDeviceSetting checkDeviceSetting, IThingResultCallback<CheckResultBean> callback) {
        // Stays empty when the packet carries no pid bytes; getPacket() itself must not be null.
        String productKey = "";
        byte[] bytes = checkDeviceSetting.getPacket().getPidRaw();
        if (bytes != null) {
            productKey = byteToString(bytes);
        }
        pdbbqdp api = new pdbbqdp();
        api.qddqppb(checkDeviceSetting.getShortChain(), productKey, new Business.ResultListener<ResetKeyBean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, ResetKeyBean bleAuthKeyBean, String s) {
                L.i(TAG, "getBleAuthKey16 onFailure() called with: businessResponse = [" + businessResponse.getErrorCode() + "], " + "s = [" + businessResponse.getErrorMsg() + "]");
                if (callback != null) {
                    // Failure reports the fixed code 207231 as the first argument and the server's
                    // error code as the second.
                    callback.onError(String.valueOf(207231), businessResponse.getErrorCode());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, ResetKeyBean resetKeyBean, String s) {
                // Only the error code of the bean is logged, its keys stay out of the log
                BleMeshLogger.appendAndLogInfo(new StringBuilder("getBleAuthKey16 onSuccess() called with: businessResponse = [")
                        .append(businessResponse).append("], authKeyBean.errorCode = [")
                        .append(resetKeyBean != null ? resetKeyBean.getErrorCode() : null).append("], s2 = ["), s, "]", TAG);
                // With no callback the reply is only logged.
                if (callback == null) {
                    return;
                }
                if (resetKeyBean == null) {
                    callback.onError(String.valueOf(207231), businessResponse.getErrorCode());
                    return;
                }
                CheckResultBean resultBean = new CheckResultBean();
                // Either of these two error codes yields 207228 with no key. Any other reply
                // yields 207229 when bindStatus is true or 207230 when it is false, and carries
                // resetKey and random.
                if (!TextUtils.equals(resetKeyBean.getErrorCode(), "DEVICE_ALREADY_BIND") && !TextUtils.equals(resetKeyBean.getErrorCode(), "GUEST_NOT_SUPPORT_STRONG_BIND")) {
                    int code = resetKeyBean.isBindStatus() ? 207229 : 207230;
                    resultBean.setBusinessCode(code);
                    resultBean.setEncryptedKey(resetKeyBean.resetKey);
                    resultBean.setRandom(resetKeyBean.random);
                } else {
                    resultBean.setBusinessCode(207228);
                }
                callback.onSuccess(resultBean);
            }
        });
    }

    public void startResetBleWifiDevice(ResetBleSetting setting, IResultCallback callback) {
        // A new dbbdpbd is created for each call.
        new dbbdpbd().bdpdqbp(setting, callback);
    }
}
