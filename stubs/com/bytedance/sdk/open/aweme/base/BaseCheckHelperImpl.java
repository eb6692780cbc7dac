// Stand-in for the DouYin open SDK (com.bytedance.sdk:opensdk-china-external, not served), under the
// obfuscated names the app calls. Sharing hands the request to the DouYin app (full or lite) by an
// intent to its share entry when that app is installed; the answer comes back to the app through
// its douyinapi event handler.
package com.bytedance.sdk.open.aweme.base;

import android.content.Context;
import android.content.pm.PackageManager;

/** Checks that one DouYin app (by package) is installed to take a share. */
public class BaseCheckHelperImpl {
    private final Context context;
    private final String packageName;

    public BaseCheckHelperImpl(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    public boolean isAppSupportShare() {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String getRemoteAuthEntryActivity() {
        return "com.ss.android.ugc.aweme.ShareActivity";
    }
}
