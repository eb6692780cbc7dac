/*
 * Serves the "privacy" bridge module, whose "agreed" method starts the app's startup work once
 * privacy agreement is recorded.
 */
package com.renlaro.android.hholove.bridge;

import androidx.annotation.Keep;

import com.blankj.utilcode.util.ProcessUtils;
import com.blankj.utilcode.util.Utils;
import com.renlaro.android.common.startup.api.StartupApi;
import com.renlaro.android.hholove.bridge.core.BridgeMethodCall;
import com.renlaro.android.hholove.bridge.core.IHybridPlugin;
import com.renlaro.android.hholove.bridge.core.IHybridResult;
import com.renlaro.android.hholove.impl.util.PrivacyUtil;

@Keep
public class PrivacyApi extends IHybridPlugin {

    @Keep
    public void agreed(Object arguments, IHybridResult result) {
        // Startup runs only when agreement is already recorded, and only in the main process,
        // whose name equals the package name. The caller gets success either way.
        if (PrivacyUtil.isPrivacyAgreed()) {
            if (Utils.getApp().getPackageName().equals(ProcessUtils.getCurrentProcessName())) {
                StartupApi.getInstance().start(Utils.getApp());
            }
        }
        result.success(null);
    }

    @Override
    public void onCall(BridgeMethodCall methodCall, IHybridResult result) {
        // Other method names get no reply.
        if ("agreed".equals(methodCall.methodName)) {
            agreed(methodCall.arguments, result);
        }
    }

    @Override
    public String getModuleName() {
        return "privacy";
    }
}
