/*
 * Holds the process-wide WeChat API object, created once when the class loads using the
 * application context. Also holds a BehaviorSubject that replays the latest response to each new
 * subscriber. Whenever a broadcast arrives, it registers the app id with the API.
 */
package com.renlaro.android.hholove.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.Utils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

public class WechatAppRegister extends BroadcastReceiver {

    public static final IWXAPI api;
    public static BehaviorSubject<BaseResp> responseSubject = BehaviorSubject.create();

    static {
        api = WXAPIFactory.createWXAPI(Utils.getApp(), "YOUR_WECHAT_APP_ID", true);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        api.registerApp("YOUR_WECHAT_APP_ID");
    }
}
