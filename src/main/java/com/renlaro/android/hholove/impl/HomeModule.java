/*
 * Provides, through Hilt, the settings that shared modules read from this app. These are the
 * backend base URL and the client setup of the network layer, the log service's producer settings
 * and per-record fields, and a startup task. The startup task wraps the same injected network
 * settings in a NetworkConfigHelper and stores it statically, so code outside injection can read
 * them.
 */
package com.renlaro.android.hholove.impl;

import androidx.annotation.NonNull;

import com.renlaro.android.common.network.api.INetworkEnv;
import com.renlaro.android.common.login.api.LoginApi;
import com.renlaro.android.common.startup.api.IStartupTask;
import com.renlaro.android.commonbase.util.CommonDeviceUtils;
import com.renlaro.android.hholove.impl.util.AppVersionUtils;
import com.renlaro.android.sls.module.api.ProducerConfig;
import com.renlaro.android.sls.module.api.SlsConfig;
import com.renlaro.android.hholove.util.NetworkConfigHelper;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;
import dagger.multibindings.IntoSet;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * The app's settings for the shared parts: the backend the network layer talks to, the log
 * service's settings, and the startup task that hands the backend to the code that reads it
 * statically.
 */
@Module
@InstallIn(SingletonComponent.class)
public class HomeModule {

    /** The setting that names the backend; it points at this machine unless set. */
    public static final String BACKEND_URL_PROPERTY = "hho.backend.url";

    /**
     * Not scoped, so each injection point gets its own INetworkEnv object, all reading the same
     * system property.
     */
    @Provides
    public INetworkEnv getNetworkEnv() {
        return new INetworkEnv() {
            @NonNull
            @Override
            public String getBaseUrl() {
                // The property is read on every call, so a value set before the network layer asks
                // for its base URL takes effect.
                return System.getProperty(BACKEND_URL_PROPERTY, "http://127.0.0.1:8480/");
            }

            @Override
            public void configureClient(OkHttpClient.Builder builder) {
                // Every OkHttpClient built from this environment gets the LoginInterceptor.
                builder.addInterceptor(new LoginInterceptor());
            }
        };
    }

    /** The log project and logstore SlsStsService asks the backend keys for (DynamicSlsConfigManager). */
    @Provides
    public SlsConfig getSlsConfig() {
        return new SlsConfig() {
            @Override
            public boolean isEnable() {
                // Logging is always on; no setting turns it off here.
                return true;
            }

            @Override
            public ProducerConfig getLogProducerConfig() {
                // The endpoint comes from its own system property, falling back to the same local
                // host as the backend.
                return new ProducerConfig(System.getProperty("hho.sls.endpoint", "http://127.0.0.1:8480/sls"),
                        "project-p-app-log", "logstore-p-app-log", "", "");
            }

            @Override
            public Map<String, String> getLogBaseContent() {
                // A new map on every call, so callers may change it without touching the next one.
                Map<String, String> content = new HashMap<>();
                content.put("app_id", "com.renlaro.android.hholove");
                content.put("app_version", AppVersionUtils.getAppVersion());
                content.put("device_id", CommonDeviceUtils.getDeviceId());
                content.put("os", "android");
                return content;
            }

            @Override
            public Map<String, String> getAppendLogContent() {
                Map<String, String> content = new HashMap<>();
                String uid = LoginApi.getInstance().getUid();
                // A logged-out user still gets a "uid" key, with an empty value.
                content.put("uid", uid != null ? uid : "");
                return content;
            }
        };
    }

    @Provides
    @IntoSet
    public IStartupTask getHomeStartupTask(INetworkEnv networkEnv) {
        // The lambda keeps the injected environment; the helper is replaced each time the task
        // runs.
        return app -> NetworkConfigHelper.setInstance(new NetworkConfigHelper(networkEnv));
    }
}
