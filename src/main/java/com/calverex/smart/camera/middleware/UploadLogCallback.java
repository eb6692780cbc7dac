/*
 * Relays the outcome of a log-upload command to an optional OperationDelegateCallBack and logs
 * both results.
 */
package com.calverex.smart.camera.middleware;

import com.renlaro.android.hholove.impl.P2PLogMapper;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.calverex.smart.sdk.api.IResultCallback;

public final class UploadLogCallback implements IResultCallback {

    public final OperationDelegateCallBack back;

    public UploadLogCallback(OperationDelegateCallBack operationDelegateCallBack) {
        this.back = operationDelegateCallBack;
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        P2PLogMapper.logInfo("deliverUploadLogCmd,fail,code=", errorCode, ",error=", errorMessage, "CameraUploadLog");
        if (this.back != null) {
            try {
                // Numeric server codes pass through as integers. A null or non-numeric code makes
                // parseInt throw, so "500" becomes 500 while "timeout" becomes -3100.
                this.back.onFailure(0, 0, Integer.parseInt(errorCode));
            } catch (Exception e) {
                this.back.onFailure(0, 0, -3100);
            }
        }
    }

    @Override
    public void onSuccess() {
        L.i("CameraUploadLog", "deliverUploadLogCmd,success");
        if (this.back != null) {
            // Success carries an empty string as its result.
            this.back.onSuccess(0, 0, "");
        }
    }
}
