// Stand-in for the Aliyun (EMAS) push SDK (not served): the cloud push service. There is no push
// server: register gives the device an id of its own (kept for the process) and reports success,
// or fails when the push service was not initialised.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class CloudPushService {
    private final boolean initialised;
    private String deviceId;

    public CloudPushService(boolean initialised) {
        this.initialised = initialised;
    }

    public void register(Context context, CommonCallback callback) {
        if (!initialised || context == null) {
            callback.onFailed("10001", "push service not initialised");
            return;
        }
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        Log.i("CloudPushService", "registered " + context.getPackageName() + " as " + deviceId);
        callback.onSuccess(deviceId);
    }

    public String getDeviceId() {
        return deviceId;
    }
}
