// Stand-in for the Aliyun (EMAS) push SDK (not served): a push service whose cloud side can't run
// here. init keeps the application context for the push service, as the SDK does; the cloud push
// service registers only after init.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static Context appContext;
    private static CloudPushService cloudPushService;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Log.i("PushServiceFactory", "push service initialised for " + appContext.getPackageName());
    }

    public static synchronized CloudPushService getCloudPushService() {
        if (cloudPushService == null) {
            cloudPushService = new CloudPushService(appContext != null);
        }
        return cloudPushService;
    }
}
