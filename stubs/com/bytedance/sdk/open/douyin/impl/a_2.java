// Stand-in for the DouYin open SDK (com.bytedance.sdk:opensdk-china-external, not served), under the
// obfuscated names the app calls. Sharing hands the request to the DouYin app (full or lite) by an
// intent to its share entry when that app is installed; the answer comes back to the app through
// its douyinapi event handler.
package com.bytedance.sdk.open.douyin.impl;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.base.BaseCheckHelperImpl;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.ShareImpl;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/** The DouYin open API for one activity. */
public class a_2 {
    public final ShareImpl b;
    public final BaseCheckHelperImpl c;
    public final d d;
    public final Reference<Activity> e;

    public a_2(Activity activity, String clientKey) {
        this.b = new ShareImpl(clientKey);
        this.c = new BaseCheckHelperImpl(activity, "com.ss.android.ugc.aweme");
        this.d = new d(activity);
        this.e = new WeakReference<>(activity);
    }

    /** Hands DouYin's answer in the intent to the handler; false when the intent carries none. */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (intent == null || !intent.hasExtra("_aweme_open_sdk_params_error_code")) {
            return false;
        }
        BaseResp resp = new BaseResp();
        resp.errorCode = intent.getIntExtra("_aweme_open_sdk_params_error_code", 0);
        resp.errorMsg = intent.getStringExtra("_aweme_open_sdk_params_error_msg");
        handler.onResp(resp);
        return true;
    }
}
