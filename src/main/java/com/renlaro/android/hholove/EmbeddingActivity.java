/*
 * Launcher activity that hosts the Flutter UI and ties launch tracking to it. onCreate and
 * onNewIntent pass each intent to launchSourceHandler, and onRestart adds a hot-start event when
 * no intent has queued one. The static hasLaunched flag marks the first creation in the process,
 * and the intent's data uri is posted to pushColdStartDeepLink only then. That method adds the
 * user id to app-scheme links and turns matching site links into app-scheme links before pushing
 * them to the engine's router. configureFlutterEngine registers the native plugins, the bridge
 * APIs and the page-lifecycle event channel.
 */
package com.renlaro.android.hholove;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvishew.xlog.XLog;
import com.example.imagegallerysaver.ImageGallerySaverPlugin;
import com.plugin.record_mp3_plus.RecordMp3Plugin;
import com.renlaro.android.common.login.api.LoginApi;
import com.renlaro.android.hholove.analytics.LaunchSourceHandler;
import com.blankj.utilcode.util.ActivityUtils;
import com.renlaro.android.hholove.bridge.AIApi;
import com.renlaro.android.hholove.bridge.BasicsApi;
import com.renlaro.android.hholove.bridge.HHOMediaApi;
import com.renlaro.android.hholove.bridge.HHOOssApi;
import com.renlaro.android.hholove.bridge.HHOPageLifeStreamHandler;
import com.renlaro.android.hholove.bridge.LoggerApi;
import com.renlaro.android.hholove.bridge.MonitorApi;
import com.renlaro.android.hholove.bridge.PrivacyApi;
import com.renlaro.android.hholove.bridge.ShareApi;
import com.renlaro.android.hholove.bridge.AccountApi;
import com.renlaro.android.hholove.bridge.ReviewApi;
import com.renlaro.android.hholove.bridge.core.HybridBridge;
import com.renlaro.android.hholove.impl.flutter.ActivatorPlugin;
import com.renlaro.android.hholove.impl.flutter.HHOLoginPlugin;
import com.renlaro.android.hholove.impl.flutter.HHOPlaybackFrameSamplerPlugin;
import com.renlaro.android.hholove.impl.flutter.OTAServicePlugin;
import com.renlaro.android.hholove.impl.flutter.RemoteConfigPlugin;
import com.renlaro.android.hholove.impl.flutter.VideoCachePlugin;
import com.renlaro.android.hholove.impl.flutter.blediag.BleDiagPlugin;
import com.renlaro.android.hholove.plugins.HHOVideoTranscoderPlugin;
import com.zt.shareextend.ShareExtendPlugin;
import com.renlaro.android.hholove.impl.flutter.P2PPlugin;
import com.renlaro.android.hholove.impl.flutter.TuyaPlugin;

import dagger.hilt.android.AndroidEntryPoint;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.JSONMethodCodec;

import java.util.Iterator;

/**
 * The launcher activity: hosts the Flutter screens, registers the app's plugins and channel
 * handlers with the engine, and records where each launch came from.
 */
@AndroidEntryPoint
public class EmbeddingActivity extends Hilt_EmbeddingActivity {
    /** Set once the first EmbeddingActivity of the process has been created (a cold start). */
    public static boolean hasLaunched;

    /**
     * Holds the launch-event queue that addBackgroundSwitchEvent inspects.
     */
    public final LaunchSourceHandler launchSourceHandler = new LaunchSourceHandler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The second argument is true only on the first creation in the process, letting the
        // handler tell a cold start from a later one.
        launchSourceHandler.analyzeIntent(getIntent(), !hasLaunched);
        Uri data = getIntent().getData();
        // Posted rather than called directly, so it runs after onCreate and the rest of the
        // current main-thread work; pushColdStartDeepLink does nothing if the engine is still
        // null.
        if (!hasLaunched && data != null) {
            new Handler(Looper.getMainLooper()).post(() -> pushColdStartDeepLink(data.toString(), data));
        }
        // Set after the checks above, so a later creation in the same process, such as a recreated
        // activity, neither counts as cold nor pushes the deep link again.
        hasLaunched = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the background: posted so that a launch event onNewIntent adds comes first.
        new Handler(Looper.getMainLooper()).post(this::addBackgroundSwitchEvent);
    }

    /** At a cold start, the deep link the app was opened with is pushed to the Flutter router. */
    public void pushColdStartDeepLink(String deepLink, Uri uri) {
        FlutterEngine flutterEngine = getFlutterEngine();
        // Without an engine the link is dropped, not retried.
        if (flutterEngine != null) {
            // Only links with scheme "flutter" and host "sampleapp" get the user id added to their
            // redirectUrl; matching site links are converted instead, and any other link is pushed
            // as is.
            if ("flutter".equals(uri.getScheme()) && "sampleapp".equals(uri.getHost())) {
                String existingRedirectUrl = uri.getQueryParameter("redirectUrl");
                if (!TextUtils.isEmpty(existingRedirectUrl)) {
                    String modifiedUrl = EmbeddingActivity.appendUserId(existingRedirectUrl);
                    // appendUserId returns the same string when there is no user id or the url
                    // already has one, and the link is then left unchanged.
                    if (!modifiedUrl.equals(existingRedirectUrl)) {
                        Uri.Builder newUriBuilder = uri.buildUpon();
                        newUriBuilder.clearQuery();
                        Iterator<String> iterator = uri.getQueryParameterNames().iterator();
                        while (iterator.hasNext()) {
                            String paramName = iterator.next();
                            if (!"redirectUrl".equals(paramName)) {
                                Iterator<String> values = uri.getQueryParameters(paramName).iterator();
                                while (values.hasNext()) {
                                    String value = values.next();
                                    newUriBuilder.appendQueryParameter(paramName, value);
                                }
                            }
                        }
                        newUriBuilder.appendQueryParameter("redirectUrl", modifiedUrl);
                        deepLink = newUriBuilder.build().toString();
                        XLog.i("SAMPLEAPP", "Cold start deep link with userId: " + deepLink);
                    }
                }
            } else if (deepLink.contains("www.sample-site.example") && (deepLink.contains("/jump/") || deepLink.contains("/alipay/"))) {
                deepLink = EmbeddingActivity.parseUniversalLink(uri, deepLink);
                XLog.i("SAMPLEAPP", "Cold start Universal Link converted to: " + deepLink);
            }
            // The resulting link goes to the Flutter router through the navigation channel.
            flutterEngine.getNavigationChannel().pushRouteInformation(deepLink);
        }
    }

    /** Back from the background, a hot-start launch event is added. */
    public void addBackgroundSwitchEvent() {
        // An empty queue means no intent has produced a launch event since the restart, so a
        // direct hot-start event without an intent is added; otherwise the queued event already
        // stands for this return.
        if (launchSourceHandler.eventQueue.size() == 0) {
            Log.i("DAUTracker", "检测到后台多任务切换，添加direct热启动事件");
            launchSourceHandler.analyzeIntent(null, false);
        } else {
            Log.d("DAUTracker", "队列非空，已有启动事件，跳过后台切换处理");
        }
    }

    /** The logged-in user's id added to the redirect URL as its userId parameter. */
    public static String appendUserId(String redirectUrl) {
        // LoginApi.getInstance resolves through Hilt from the application, so the application must
        // already be created.
        String userId = LoginApi.getInstance().getUid();
        Uri uri = Uri.parse(redirectUrl);
        // The url is returned unchanged when the uid is null or empty, or when the url already
        // carries a userId.
        if (TextUtils.isEmpty(userId) || uri.getQueryParameter("userId") != null) {
            return redirectUrl;
        }
        return uri.buildUpon().appendQueryParameter("userId", userId).build().toString();
    }

    /** The site's link as the app's deep link: the page its redirectUrl names, else the link's own page. */
    public static String parseUniversalLink(Uri uri, String link) {
        String redirectUrl = uri.getQueryParameter("redirectUrl");
        return new Uri.Builder().scheme("flutter").authority("sampleapp")
                .appendQueryParameter("redirectUrl", redirectUrl != null ? redirectUrl : link).build().toString();
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this launch, then records it as
        // a non-cold launch.
        setIntent(intent);
        launchSourceHandler.analyzeIntent(intent, false);
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        flutterEngine.getPlugins().add(new HHOLoginPlugin());
        flutterEngine.getPlugins().add(new HHOPlaybackFrameSamplerPlugin());
        flutterEngine.getPlugins().add(new VideoCachePlugin());
        flutterEngine.getPlugins().add(new HHOVideoTranscoderPlugin());
        flutterEngine.getPlugins().add(new OTAServicePlugin());
        flutterEngine.getPlugins().add(new RecordMp3Plugin());
        flutterEngine.getPlugins().add(new ShareExtendPlugin());
        flutterEngine.getPlugins().add(new ImageGallerySaverPlugin());
        flutterEngine.getPlugins().add(new RemoteConfigPlugin());
        flutterEngine.getPlugins().add(new BleDiagPlugin());
        // A single bridge plugin carries all the listed API objects.
        flutterEngine.getPlugins().add(new HybridBridge(new AIApi(), new BasicsApi(), new HHOMediaApi(), new HHOOssApi(),
                new LoggerApi(), new MonitorApi(), new PrivacyApi(), new ShareApi(),
                new AccountApi(), new ReviewApi()));
        // Stored in the static field before use, so the event channel and the activity lifecycle
        // callbacks below feed the same handler object; each engine configuration replaces it.
        HHOPageLifeStreamHandler.instance = new HHOPageLifeStreamHandler();
        // Events on this stream are encoded as JSON.
        new EventChannel(flutterEngine.getDartExecutor(), "HHOPageLifeFlutterStream", JSONMethodCodec.INSTANCE)
                .setStreamHandler(HHOPageLifeStreamHandler.instance);
        ActivityUtils.addActivityLifecycleCallbacks(this, HHOPageLifeStreamHandler.instance);
        flutterEngine.getPlugins().add(new TuyaPlugin());
        flutterEngine.getPlugins().add(new P2PPlugin());
        flutterEngine.getPlugins().add(new ActivatorPlugin());
    }
}
