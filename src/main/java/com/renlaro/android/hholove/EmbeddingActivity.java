package com.renlaro.android.hholove;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.imagegallerysaver.ImageGallerySaverPlugin;
import com.plugin.record_mp3_plus.RecordMp3Plugin;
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

/**
 * The launcher activity: hosts the Flutter screens, registers the app's plugins and channel
 * handlers with the engine, and records where each launch came from.
 */
@AndroidEntryPoint
public class EmbeddingActivity extends Hilt_EmbeddingActivity {
    /** Set once the first EmbeddingActivity of the process has been created (a cold start). */
    public static boolean hasLaunched;

    public final LaunchSourceHandler launchSourceHandler = new LaunchSourceHandler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchSourceHandler.analyzeIntent(getIntent(), !hasLaunched);
        hasLaunched = true;
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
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
        flutterEngine.getPlugins().add(new HybridBridge(new AIApi(), new BasicsApi(), new HHOMediaApi(), new HHOOssApi(),
                new LoggerApi(), new MonitorApi(), new PrivacyApi(), new ShareApi(),
                new AccountApi(), new ReviewApi()));
        HHOPageLifeStreamHandler.instance = new HHOPageLifeStreamHandler();
        new EventChannel(flutterEngine.getDartExecutor(), "HHOPageLifeFlutterStream", JSONMethodCodec.INSTANCE)
                .setStreamHandler(HHOPageLifeStreamHandler.instance);
        ActivityUtils.addActivityLifecycleCallbacks(this, HHOPageLifeStreamHandler.instance);
        flutterEngine.getPlugins().add(new TuyaPlugin());
        flutterEngine.getPlugins().add(new P2PPlugin());
        flutterEngine.getPlugins().add(new ActivatorPlugin());
    }
}
