/*
 * OkHttp interceptor that replaces any User-Agent header with the device's default WebView user
 * agent plus a fixed suffix.
 */
package com.renlaro.android.common.network.impl;

import android.content.Context;
import android.webkit.WebSettings;

import com.blankj.utilcode.util.Utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class UserAgentInterceptor implements Interceptor {
    public final NetworkApiImpl networkApi;

    public UserAgentInterceptor(NetworkApiImpl networkApiImpl) {
        networkApi = networkApiImpl;
    }

    @Override
    public final Response intercept(Interceptor.Chain localChain) throws IOException {
        Request originalRequest;
        originalRequest = localChain.request();
        // The header is removed first because addHeader appends, so without the removal a request
        // could carry two User-Agent values.
        Request.Builder requestBuilder = originalRequest.newBuilder()
                .removeHeader("User-Agent");

        Context context = Utils.getApp();
        // Fetched from WebSettings on every request rather than cached, and trimmed so the single
        // space added below is the only separator, as in "Mozilla/5.0 (...) sampleapp".
        String ua = WebSettings.getDefaultUserAgent(context).trim();
        Request request = requestBuilder.addHeader("User-Agent", ua + " " + "sampleapp").build();
        Response response = localChain.proceed(request);
        return response;
    }

}
