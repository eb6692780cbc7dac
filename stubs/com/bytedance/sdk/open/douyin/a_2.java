// Stand-in for the DouYin open SDK (com.bytedance.sdk:opensdk-china-external, not served), under the
// obfuscated names the app calls. Sharing hands the request to the DouYin app (full or lite) by an
// intent to its share entry when that app is installed; the answer comes back to the app through
// its douyinapi event handler.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;

/** The DouYin open API factory. */
public class a_2 {
    public static DouYinOpenConfig a;

    public static com.bytedance.sdk.open.douyin.impl.a_2 a(Activity activity) {
        return new com.bytedance.sdk.open.douyin.impl.a_2(activity, a != null ? a.a : null);
    }
}
