/*
 * Receives third-party push tokens from the Alibaba push SDK and forwards each one to an SLS log,
 * the Agoo notify manager and the smart home SDK's push registration. A token from any platform
 * that matches none of the Huawei, Xiaomi, OPPO or vivo keywords is treated as FCM. Such a token
 * is also uploaded through HomeRepository.
 */
package com.renlaro.android.hholove.impl.fcm;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.register.ReporterFactory;
import com.alibaba.sdk.android.push.register.ThirdPushManager;
import com.elvishew.xlog.XLog;
import com.renlaro.android.commonbase.util.CommonDeviceUtils;
import com.renlaro.android.hholove.impl.repository.HomeRepository;
import com.renlaro.android.sls.module.api.SlsApi;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.sdk.api.IResultCallback;

import io.reactivex.rxjava3.internal.observers.EmptyCompletableObserver;

import org.android.agoo.control.AgooFactory;

public class HHOITokenReporter implements ReporterFactory.ITokenReporterV2 {
    public static HHOITokenReporter instance;

    public HHOITokenReporter() {
    }

    @Override
    public final void reportToken(Context context, String platform, String appVer, String thirdToken) {
        // Fills in a fixed apiLevel and otherwise behaves like the five-argument overload.
        this.reportToken(context, "3.8.6", platform, appVer, thirdToken);
    }

    @Override
    public final void reportToken(Context context, String apiLevel, String platform, String appVer, String thirdToken) {
        // Without a platform or a context there is nothing to report, so the method returns before
        // any logging.
        if (TextUtils.isEmpty(platform) || context == null) {
            return;
        }

        try {
            SlsApi signApi = SlsApi.get();
            signApi.sendLog("push_token_upload", thirdToken, CommonDeviceUtils.getDeviceId(), platform, null, null);

            XLog.i("report " + platform + " ThirdToken: " + thirdToken + ", version: " + appVer);
            AgooFactory.getInstance(context).getNotifyManager().reportThirdPushToken(apiLevel, thirdToken, platform, appVer, true);

            // Maps the platform keyword to the short type name passed to registerDevice; for
            // example, Huawei's keyword gives huawei.
            String typeStr;
            if (ThirdPushManager.ThirdPushReportKeyword.HUAWEI.thirdTokenKeyword.equals(platform)) {
                typeStr = "huawei";
            } else if (ThirdPushManager.ThirdPushReportKeyword.XIAOMI.thirdTokenKeyword.equals(platform)) {
                //小米通道
                typeStr = "mi";
            } else if (ThirdPushManager.ThirdPushReportKeyword.OPPO.thirdTokenKeyword.equals(platform)) {
                //OPPO通道
                typeStr = "oppo";
            } else if (ThirdPushManager.ThirdPushReportKeyword.VIVO.thirdTokenKeyword.equals(platform)) {
                //vivo推送通道
                typeStr = "vivo";
            } else {
                //google fcm
                typeStr = "fcm";
                // Only the fcm fallback uploads the token to HomeRepository. Subscribing with an
                // empty observer starts the upload without acting on its result.
                HomeRepository.uploadPushToken(thirdToken)
                        .subscribe(new EmptyCompletableObserver());
            }

            // Both callbacks are empty, so whether registration succeeds or fails changes nothing
            // in this method.
            ThingHomeSdk.getPushInstance().registerDevice(thirdToken, typeStr, new IResultCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(String errorCode, String errorMsg) {

                }
            });
        } catch (Throwable t) {
            // A throw from any earlier step, such as the Agoo report, skips every step after it;
            // the failure is only logged.
            XLog.e("agoo factory could not report third push token");
            t.printStackTrace();
        }
    }
}
