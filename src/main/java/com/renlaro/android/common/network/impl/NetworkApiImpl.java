/*
 * Builds and caches Retrofit instances for the current base URL. The constructor pulls an
 * INetworkEnv from the Hilt singleton component. getRetrofit reads the base URL on each call and
 * uses double-checked locking on the class so that retrofitCache holds at most one Retrofit per
 * URL. createRetrofit builds a single OkHttpClient the first time it runs and shares that client
 * with every Retrofit created afterwards. The client carries a user-agent interceptor, a
 * WebView-backed cookie jar, the env's own configuration and debug logging.
 */
package com.renlaro.android.common.network.impl;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.renlaro.android.common.network.api.INetworkEnv;
import com.renlaro.android.common.network.api.NetworkApi;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.components.SingletonComponent;

import java.net.CookiePolicy;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Named;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkApiImpl extends NetworkApi {
    /**
     * Keys are base URL strings and values are Retrofit objects; the map uses raw types, so reads
     * need a cast.
     */
    public final ConcurrentHashMap retrofitCache;
    public final INetworkEnv networkEnv;
    /**
     * Set on the first createRetrofit call and reused after that; it is not rebuilt when the base
     * URL changes.
     */
    public OkHttpClient client;

    public NetworkApiImpl() {
        retrofitCache = new ConcurrentHashMap();
        NetworkApiImpl.IEntryPoint entryPoint =
                EntryPointAccessors.fromApplication(Utils.getApp(), NetworkApiImpl.IEntryPoint.class);
        this.networkEnv = entryPoint.getNetworkEnv();
    }

    @NonNull
    @Override
    public final Retrofit getRetrofit() {
        // Read on every call, so if the env returns a different URL, a new Retrofit is built and
        // cached alongside the old one.
        String baseUrl = networkEnv.getBaseUrl();
        Retrofit retrofit = (Retrofit) retrofitCache.get(baseUrl);

        if (retrofit == null) {
            synchronized (NetworkApiImpl.class) {
                // The second lookup inside the lock keeps two threads that both missed the first
                // lookup from each creating a Retrofit for the same URL.
                retrofit = (Retrofit) retrofitCache.get(baseUrl);

                if (retrofit == null) {
                    retrofit = createRetrofit(baseUrl);
                    retrofitCache.put(baseUrl, retrofit);
                }
            }
        }

        return retrofit;
    }

    @EntryPoint
    @InstallIn(SingletonComponent.class)
    public interface IEntryPoint {
        @Named
        INetworkEnv getNetworkEnv();
    }

    @NonNull
    public final Retrofit createRetrofit(@NonNull final String baseUrl) {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();

        // The OkHttpClient is built once and shared by every Retrofit instance
        if (client == null) {
            /*
            OkHttpClient Builder配置
             */
            OkHttpClient.Builder clientBuilder =
                    new OkHttpClient
                            .Builder()
                            .addInterceptor(new UserAgentInterceptor(this))
                            .cookieJar(
                                    new JavaNetCookieJar(
                                            new WebkitCookieManagerProxy(
                                                    CookiePolicy.ACCEPT_ALL)));

            INetworkEnv networkConfigure = networkEnv;
            // Runs after the user-agent interceptor and cookie jar are set, so the env can add to
            // or replace them, and before the logging interceptor, which is added last.
            networkConfigure.configureClient(clientBuilder);
            clientBuilder.addNetworkInterceptor(
                    new HttpLoggingInterceptor(
                            message -> LogUtils.d(message))
                            .setLevel(AppUtils.isAppDebug()
                                    ? HttpLoggingInterceptor.Level.BODY
                                    : HttpLoggingInterceptor.Level.NONE));

            client = clientBuilder.build();
        }

        retrofitBuilder.client(client);
        retrofitBuilder.baseUrl(baseUrl);

        retrofitBuilder
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create());

        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(new Gson()));
        return retrofitBuilder.build();
    }
}
