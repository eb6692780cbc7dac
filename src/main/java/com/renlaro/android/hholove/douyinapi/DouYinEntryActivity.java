/*
 * Handles the activity that the DouYin open SDK starts with its answer to a share. It passes the
 * intent to the SDK, which calls back onResp with this activity as handler. onResp then settles
 * the share waiting on the home facade's subscription.
 */
package com.renlaro.android.hholove.douyinapi;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.renlaro.android.commonbase.exception.RxException;
import com.renlaro.android.hholove.impl.HomeApi;
import com.renlaro.android.hholove.impl.HomeApiImpl;

/**
 * DouYin's callback target: the open SDK parses DouYin's answer and this activity hands it to the
 * share call waiting on HomeApiImpl.apiEventHandlerSubscribe, then finishes.
 */
public class DouYinEntryActivity extends Activity implements IApiEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.bytedance.sdk.open.douyin.a_2.a(this).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The bound home facade must be a HomeApiImpl, or this cast throws.
        IApiEventHandlerSubscribe subscribe = ((HomeApiImpl) HomeApi.getInstance()).apiEventHandlerSubscribe;
        // When no share is waiting, the answer is dropped.
        if (subscribe == null || subscribe.emitter == null) {
            return;
        }
        if (resp.isSuccess()) {
            subscribe.emitter.onNext(resp);
        } else {
            // The SDK's numeric error code becomes the string code of the RxException, next to its
            // message.
            subscribe.emitter.onError(new RxException(String.valueOf(resp.errorCode), resp.errorMsg));
        }
    }
}
