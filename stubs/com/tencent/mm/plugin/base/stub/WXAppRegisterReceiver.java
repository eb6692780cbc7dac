// Stand-in for the WeChat app (package com.tencent.mm, not on a test phone): the part that takes the
// open SDK's registerApp/unregisterApp broadcasts (ACTION_HANDLE_APP_REGISTER/_UNREGISTER, content
// "weixin://registerapp?appid=..."). It keeps, per calling package, the app id it registered, as
// WeChat does; WXEntryActivity answers sign-in requests only for a registered app id.
package com.tencent.mm.plugin.base.stub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.tencent.mm.opensdk.constants.ConstantsAPI;

public class WXAppRegisterReceiver extends BroadcastReceiver {
    /** The permission the open SDK sends its broadcasts with. */
    public static final String PERMISSION = "com.tencent.mm.permission.MM_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String appPackage = intent.getStringExtra("_mmessage_appPackage");
        String content = intent.getStringExtra("_mmessage_content");
        if (appPackage == null || content == null) {
            return;
        }
        String appId = Uri.parse(content).getQueryParameter("appid");
        SharedPreferences.Editor apps = registeredApps(context).edit();
        if (ConstantsAPI.ACTION_HANDLE_APP_REGISTER.equals(intent.getAction())) {
            apps.putString(appPackage, appId);
        } else if (appId != null && appId.equals(registeredApps(context).getString(appPackage, null))) {
            apps.remove(appPackage);
        }
        apps.apply();
    }

    static SharedPreferences registeredApps(Context context) {
        return context.getSharedPreferences("com.tencent.mm.registered_apps", Context.MODE_PRIVATE);
    }
}
