package com.renlaro.android.hholove.impl;

import androidx.annotation.NonNull;

import com.renlaro.android.common.network.api.INetworkEnv;
import com.renlaro.android.common.startup.api.IStartupTask;
import com.renlaro.android.hholove.util.NetworkConfigHelper;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;
import dagger.multibindings.IntoSet;

import okhttp3.OkHttpClient;

/**
 * The app's settings for the shared parts: the backend the network layer talks to, and the startup
 * task that hands it to the code that reads it statically.
 */
@Module
@InstallIn(SingletonComponent.class)
public class HomeModule {

    /** The setting that names the backend; it points at this machine unless set. */
    public static final String BACKEND_URL_PROPERTY = "hho.backend.url";

    @Provides
    public INetworkEnv getNetworkEnv() {
        return new INetworkEnv() {
            @NonNull
            @Override
            public String getBaseUrl() {
                return System.getProperty(BACKEND_URL_PROPERTY, "http://127.0.0.1:8480/");
            }

            @Override
            public void configureClient(OkHttpClient.Builder builder) {
                builder.addInterceptor(new LoginInterceptor());
            }
        };
    }

    @Provides
    @IntoSet
    public IStartupTask getHomeStartupTask(INetworkEnv networkEnv) {
        return app -> NetworkConfigHelper.setInstance(new NetworkConfigHelper(networkEnv));
    }
}
