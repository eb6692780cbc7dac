/*
 * Serves the "share" bridge module. "wx" and "xhs" reply success at once and do nothing else.
 * "douyin" builds a single-video share request for the Douyin SDK, subscribes to the shared API
 * event handler on HomeApiImpl for the outcome, and sends the request through whichever Douyin app
 * accepts it. The static onSuccessResult and onErrorResult form the reply path, which
 * BridgeCallback also uses for code 9 and its default.
 */
package com.renlaro.android.hholove.bridge;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ActivityUtils;
import com.bytedance.sdk.open.aweme.base.BaseCheckHelperImpl;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.base.TitleObject;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.aweme.share.ShareImpl;
import com.renlaro.android.commonbase.exception.RxException;
import com.renlaro.android.commonbase.util.TransformUtils;
import com.renlaro.android.hholove.bridge.core.BridgeMethodCall;
import com.renlaro.android.hholove.bridge.core.IHybridPlugin;
import com.renlaro.android.hholove.bridge.core.IHybridResult;
import com.renlaro.android.hholove.douyinapi.IApiEventHandlerSubscribe;
import com.renlaro.android.hholove.impl.HomeApi;
import com.renlaro.android.hholove.impl.HomeApiImpl;

import io.reactivex.rxjava3.core.Observable;

import java.lang.ref.Reference;
import java.util.ArrayList;

import org.json.JSONObject;

public class ShareApi extends IHybridPlugin {

    /**
     * The emitted value is ignored; only the fact of success reaches the caller.
     */
    public static void onSuccessResult(IHybridResult result, Object arg) {
        result.success(null);
    }

    /**
     * An RxException passes its own code and message through; any other throwable becomes code
     * "500" with an empty message.
     */
    public static void onErrorResult(IHybridResult result, Throwable throwable) {
        if (throwable instanceof RxException) {
            RxException exception = (RxException) throwable;
            result.error(exception.getCode(), exception.getMessage());
        } else {
            result.error("500", "");
        }
    }

    @Override
    public void onCall(BridgeMethodCall methodCall, IHybridResult result) {
        String method = methodCall.methodName;
        // Other method names get no reply.
        switch (method) {
            case "wx":
                result.success(null);
                break;
            case "xhs":
                result.success(null);
                break;
            case "douyin":
                JSONObject arguments = methodCall.arguments;
                // Missing keys read as empty strings, so a call without videoUrl still sends a
                // one-item list holding "".
                String videoUrl = arguments.optString("videoUrl");
                String title = arguments.optString("title");

                ArrayList<String> videoUrlList = new ArrayList<>();
                videoUrlList.add(videoUrl);
                com.bytedance.sdk.open.douyin.impl.a_2 douyinapi =
                        com.bytedance.sdk.open.douyin.a_2.a(ActivityUtils.getTopActivity());
                Share.Request request = new Share.Request();
                request.i = true;
                ShareParam shareParam = new ShareParam();
                TitleObject titleObject = new TitleObject();
                titleObject.title = title;
                shareParam.titleObject = titleObject;
                request.h = shareParam;
                VideoObject videoObject = new VideoObject();
                videoObject.mVideoPaths = videoUrlList;
                MediaContent mediaContent = new MediaContent();
                mediaContent.mMediaObject = videoObject;
                request.b = mediaContent;

                // Subscribe to Douyin API events to report the share result
                HomeApiImpl homeApi = (HomeApiImpl) HomeApi.getInstance();
                // The handler is created lazily on the HomeApiImpl singleton and reused by later
                // calls, so each share adds a new subscription to the same handler.
                if (homeApi.apiEventHandlerSubscribe == null) {
                    homeApi.apiEventHandlerSubscribe = new IApiEventHandlerSubscribe();
                }
                // The subscription is made before the request is sent. The caller is answered only
                // from this subscription, never by onCall itself.
                Observable.create(homeApi.apiEventHandlerSubscribe)
                        .compose(TransformUtils.observableTransformer()).subscribe(item -> onSuccessResult(result, item), throwable -> onErrorResult(result, throwable));

                Reference activityRef = douyinapi.e;
                ShareImpl shareImpl = douyinapi.b;
                com.bytedance.sdk.open.douyin.impl.d liteCheckHelper = douyinapi.d;
                BaseCheckHelperImpl checkHelper = douyinapi.c;
                // Prefer the full Douyin app, fall back to the lite one
                if (checkHelper.isAppSupportShare()) {
                    shareImpl.a((Activity) activityRef.get(), "com.ss.android.ugc.aweme", request,
                            checkHelper.getRemoteAuthEntryActivity());
                } else if (liteCheckHelper.isAppSupportShare()) {
                    shareImpl.a((Activity) activityRef.get(), "com.ss.android.ugc.aweme.lite", request,
                            liteCheckHelper.getRemoteAuthEntryActivity());
                }
                break;
        }
    }

    @Override
    @NonNull
    public String getModuleName() {
        return "share";
    }
}
