/*
 * Bundles four unrelated deferred jobs into one Runnable, chosen by taskType and fed by the
 * generic target and argument fields plus one boolean. The typed constructors fix the type at 1 or
 * 3, while the four-argument constructor takes any type. run casts target and argument to what the
 * type needs, so a mismatched pair fails with a ClassCastException when it runs.
 */
package com.renlaro.android.hholove.bridge;

import com.renlaro.android.hholove.bridge.core.IHybridResult;
import com.renlaro.android.hholove.sls.DynamicSlsConfigManager;
import com.calverex.sdk.home.OooOOO;
import com.calverex.sdk.home.o000O000;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.plugin.common.MethodChannel;

public final class TaskRunnable implements Runnable {

    public final Object target;
    public final Object argument;
    public final boolean flag;
    public final int taskType;

    public TaskRunnable(Object target, int taskType, Object argument, boolean flag) {
        this.taskType = taskType;
        this.target = target;
        this.flag = flag;
        this.argument = argument;
    }

    public TaskRunnable(MethodChannel.Result target, String argument, boolean flag) {
        taskType = 1;
        this.flag = flag;
        this.target = target;
        this.argument = argument;
    }

    public TaskRunnable(OooOOO target, o000O000 argument, boolean flag) {
        taskType = 3;
        this.target = target;
        this.argument = argument;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // Type 0 applies the flag to the activity through BasicsApi. Type 2 starts a credential
        // request on the SLS config manager with the flag and the refresh token. Any other type,
        // such as 3, forwards the three values unchanged to the static method on the target's
        // class.
        switch (taskType) {
            case 0:
                FlutterFragmentActivity activity = (FlutterFragmentActivity) target;
                IHybridResult result = (IHybridResult) argument;
                BasicsApi.applyToActivity(activity, flag , result);
                break;
            case 1:
                MethodChannel.Result channelResult = (MethodChannel.Result) target;
                String error = (String) argument;
                if (flag) {
                    channelResult.success(null);
                } else {
                    channelResult.error("MODEL_LOAD_FAILED", error != null ? error : "Unknown error", null);
                }
                break;
            case 2:
                DynamicSlsConfigManager manager = (DynamicSlsConfigManager) target;
                String refreshToken = (String) argument;
                DynamicSlsConfigManager.startCredentialRequest(manager, flag , refreshToken);
                break;
            default:
                OooOOO.b((OooOOO) target, (o000O000) argument, flag);
                break;
        }
    }
}
