package com.renlaro.android.hholove;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlaro.android.hholove.analytics.LaunchSourceHandler;
import com.renlaro.android.hholove.impl.flutter.HHOLoginPlugin;
import com.renlaro.android.hholove.impl.flutter.P2PPlugin;
import com.renlaro.android.hholove.impl.flutter.TuyaPlugin;

import dagger.hilt.android.AndroidEntryPoint;

import io.flutter.embedding.engine.FlutterEngine;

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
        flutterEngine.getPlugins().add(new TuyaPlugin());
        flutterEngine.getPlugins().add(new P2PPlugin());
    }
}
