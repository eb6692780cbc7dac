// Stand-in for the WeChat app (package com.tencent.mm, not on a test phone): the part that takes the
// open SDK's registerApp/unregisterApp broadcasts (ACTION_HANDLE_APP_REGISTER/_UNREGISTER, content
// "weixin://registerapp?appid=..."). It keeps, per calling package, the app id it registered, in
// WeChat's own memory (not the app's storage); WXEntryActivity answers sign-in requests only for a
// registered app id.
package com.tencent.mm.plugin.base.stub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mm.opensdk.constants.ConstantsAPI;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXAppRegisterReceiver extends BroadcastReceiver {
    /** The permission the open SDK sends its broadcasts with. */
    public static final String PERMISSION = "com.tencent.mm.permission.MM_MESSAGE";
    /** App id registered by each app package. */
    static final Map<String, String> REGISTERED = new ConcurrentHashMap<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        String appPackage = intent.getStringExtra("_mmessage_appPackage");
        String content = intent.getStringExtra("_mmessage_content");
        if (appPackage == null || content == null) {
            return;
        }
        String appId = Uri.parse(content).getQueryParameter("appid");
        if (ConstantsAPI.ACTION_HANDLE_APP_REGISTER.equals(intent.getAction())) {
            REGISTERED.put(appPackage, appId);
        } else if (appId != null) {
            REGISTERED.remove(appPackage, appId);
        }
    }
}
