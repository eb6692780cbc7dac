/*
 * Receives WeChat SDK callbacks in an activity. Each incoming intent, whether at creation or when
 * the activity is reused, goes to the shared API in WechatAppRegister, which calls back onReq or
 * onResp. Responses are pushed into the shared subject for subscribers, and both callbacks close
 * the activity.
 */
package com.renlaro.android.hholove.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Intent intent = getIntent();
            WechatAppRegister.api.handleIntent(intent, this);

        } catch (Exception e) {
            e.printStackTrace();
            // If handling the intent throws, the activity closes instead of staying open with no
            // callback coming.
            finish();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return the newest one, not the one
        // that first started the activity.
        setIntent(intent);
        WechatAppRegister.api.handleIntent(intent, this);
    }

    @Override
    public final void onReq(BaseReq baseReq) {
        baseReq.getType();
        finish();
    }

    @Override
    public final void onResp(BaseResp baseResp) {
        WechatAppRegister.responseSubject.onNext(baseResp);
        finish();
    }
}
