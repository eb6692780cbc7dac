// Stand-in for the Aliyun (EMAS) push SDK (not served): a push service whose cloud side can't run
// here. init keeps the application context for the push service, as the SDK does.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.util.Log;

public class PushServiceFactory {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Log.i("PushServiceFactory", "push service initialised for " + appContext.getPackageName());
    }
}
