/*
 * OkHttp interceptor that reroutes each request through AccountRegionRoute, adds headers through
 * NetworkHeaders, and reports request failures to SlsApi before rethrowing.
 */
package com.renlaro.android.hholove.impl;

import com.renlaro.android.sls.module.api.SlsApi;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoginInterceptor implements Interceptor {

    @Override
    public final Response intercept(Chain chain) throws IOException {
        // Add gateway headers
        Request request = AccountRegionRoute.applyAccountRegion(chain.request());
        Request.Builder builder = request.newBuilder();
        // NetworkHeaders sees the rerouted request, so its host check and snapshot tag apply to
        // the region-applied version.
        NetworkHeaders.apply(request, builder);

        try {
            return chain.proceed(builder.build());
        } catch (IOException e) {
            SlsApi.get().sendLog("request_error", request.url().encodedPath(), e.getMessage(), null, null, null);
            // The original exception becomes the cause of the new one.
            throw new IOException(e);
        }
    }
}
