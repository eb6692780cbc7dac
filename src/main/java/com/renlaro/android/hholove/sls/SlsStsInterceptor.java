/*
 * Passes every OkHttp request to SlsStsService.interceptRequest, which routes it by account region
 * and adds common headers.
 */
package com.renlaro.android.hholove.sls;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 自定义拦截器，用于处理 STS 接口的请求
 */
public final class SlsStsInterceptor implements Interceptor {

    @Override
    public final Response intercept(Chain chain) throws IOException {
        return SlsStsService.interceptRequest(chain);
    }
}
