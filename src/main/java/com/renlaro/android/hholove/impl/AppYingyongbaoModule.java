package com.renlaro.android.hholove.impl;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.blankj.utilcode.util.Utils;
import com.elvishew.xlog.XLog;
import com.renlaro.android.hholove.impl.fcm.HHOITokenReporter;

import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

/**
 * Hilt module of the EMAS (Aliyun) push channel of the China build: AppStartupTask starts the push
 * here once privacy is agreed.
 */
@Module
@InstallIn(SingletonComponent.class)
public class AppYingyongbaoModule {

    /** Registers the device with the EMAS push service and keeps the vendor token reporter. */
    public static void initEmasPush() {
        // Set before registering, so it replaces any earlier reporter even if registration then
        // fails.
        HHOITokenReporter.instance = new HHOITokenReporter();
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Both outcomes are only logged. Nothing retries or passes a failure on.
        pushService.register(Utils.getApp(), new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                // The device id is read when the success callback runs.
                XLog.i("[EMAS] register success, deviceId: " + pushService.getDeviceId());
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                XLog.e("[EMAS] register failed: " + errorCode + " " + errorMessage);
            }
        });
    }
}
