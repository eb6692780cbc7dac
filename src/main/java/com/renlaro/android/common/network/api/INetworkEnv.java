/*
 * Supplies the base URL and an optional hook to adjust the OkHttp client builder.
 */
package com.renlaro.android.common.network.api;

import androidx.annotation.NonNull;

import okhttp3.OkHttpClient;

public interface INetworkEnv {

    @NonNull
    String getBaseUrl();

    default void configureClient(OkHttpClient.Builder builder) {

    }
}
