/*
 * Fetches temporary SLS upload credentials from an STS endpoint and caches them in one shared
 * instance. getSlsCredentials answers from the cache while it is unexpired. Otherwise it posts a
 * JSON request through an OkHttp client whose interceptor routes and adds headers, and
 * CredentialsResponseCallback then parses the reply, stores it and notifies the caller on the UI
 * thread. The cache field is read and written under credentialsLock, which the static accessors
 * expose to that callback.
 */
package com.renlaro.android.hholove.sls;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renlaro.android.hholove.impl.AccountRegionRoute;
import com.renlaro.android.hholove.impl.NetworkHeaders;
import com.renlaro.android.hholove.util.NetworkConfigHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * SLS STS动态授权令牌服务
 * 负责从远程服务器获取临时的SLS上传凭证
 */
public class SlsStsService {

    private static final String TAG = "SlsStsService";


    /**
     * SLS凭证信息类
     */
    public static class SlsCredentials {
        private final String accessKeyId;
        private final String accessKeySecret;
        private final String securityToken;
        private final String project;
        private final Date expiration;

        public SlsCredentials(String accessKeyId, String accessKeySecret, String securityToken,
                              String project, String expirationStr) {
            this.accessKeyId = accessKeyId;
            this.accessKeySecret = accessKeySecret;
            this.securityToken = securityToken;
            this.project = project;
            // Never null: a null or unparseable expiration string falls back to one hour from now.
            this.expiration = parseExpirationDate(expirationStr);
        }

        private Date parseExpirationDate(String dateStr) {
            try {
                // 解析ISO 8601格式的日期字符串
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Accepts only whole-second UTC times with a literal trailing Z. A
                // fractional-second or offset form makes parse throw, which leads to the fallback.
                return format.parse(dateStr);
            } catch (Exception e) {
                Log.e(TAG, "解析过期时间失败: " + dateStr, e);
                // 默认1小时后过期
                return new Date(System.currentTimeMillis() + 3600000L);
            }
        }

        public String getAccessKeyId() { return accessKeyId; }
        public String getAccessKeySecret() { return accessKeySecret; }
        public String getSecurityToken() { return securityToken; }
        public String getProject() { return project; }
        public Date getExpiration() { return expiration; }

        public boolean isExpired() {
            // Treats credentials as expired five minutes early: with expiration at 12:00:00,
            // isExpired is true from 11:55:00 on, so callers fetch again before the token lapses.
            return System.currentTimeMillis() >= expiration.getTime() - 5 * 60 * 1000L;
        }
    }

    /**
     * 回调接口
     */
    public interface CredentialsCallback {
        void onSuccess(SlsCredentials credentials);
        void onError(String error);
    }

    private static volatile SlsStsService instance;
    private static final Object lock = new Object();

    private final OkHttpClient httpClient;
    private final Gson gson;
    /**
     * Guards cachedCredentials; CredentialsResponseCallback reaches it through getCredentialsLock.
     */
    private final Object credentialsLock = new Object();
    private volatile SlsCredentials cachedCredentials;

    private SlsStsService() {
        // Every request from this client passes through SlsStsInterceptor, so the STS call is
        // routed and given common headers before it is sent.
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new SlsStsInterceptor())
                .build();
        this.gson = new Gson();
    }

    /**
     * 拦截器逻辑：按账号区域路由请求并补充公共请求头
     */
    public static Response interceptRequest(okhttp3.Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // The builder is copied from the routed request, and NetworkHeaders.apply receives both,
        // so header changes build on the routed version rather than the original.
        Request routedRequest = AccountRegionRoute.applyAccountRegion(originalRequest);
        Request.Builder builder = routedRequest.newBuilder();
        NetworkHeaders.apply(routedRequest, builder);
        Request newRequest = builder.build();
        
        return chain.proceed(newRequest);
    }

    /**
     * These three static accessors let CredentialsResponseCallback reach private members.
     * setCachedCredentials does not lock by itself, so its caller holds getCredentialsLock first.
     */
    public static Object getCredentialsLock(SlsStsService service) {
        return service.credentialsLock;
    }

    public static void setCachedCredentials(SlsStsService service, SlsCredentials credentials) {
        service.cachedCredentials = credentials;
    }

    public static SlsCredentials parseCredentialsResponse(SlsStsService service, String body) {
        return service.parseCredentials(body);
    }

    /**
     * 获取单例
     */
    public static SlsStsService getInstance() {
        // Double-checked locking: the unlocked check skips synchronization once the instance
        // exists, and the second check inside the lock stops two racing threads from each creating
        // one; volatile makes the write visible to other threads.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SlsStsService();
                }
            }
        }
        return instance;
    }

    private static String getStsUrl() {
        return NetworkConfigHelper.getStsUrlStatic();

    }

    /**
     * 解析STS响应，提取SLS凭证信息
     *
     * @param responseBody STS接口返回的JSON格式数据字符串
     * @return 解析成功返回包含凭证信息的SlsCredentials对象，解析失败返回null
     *
     * 解析逻辑：
     * 1. 验证请求是否成功（通过success字段）
     * 2. 从data对象中提取accessKeyId、accessKeySecret、securityToken等信息
     * 3. 将提取的信息封装为SlsCredentials对象并返回
     */
    @Nullable
    private SlsCredentials parseCredentials(String responseBody) {
        // Any missing field, wrong JSON type, or empty body (Gson returns null for empty input)
        // throws and lands in the catch, so callers see only null.
        try {
            // 使用Gson将JSON字符串解析为JsonObject对象
            JsonObject responseJson = gson.fromJson(responseBody, JsonObject.class);

            // 验证STS请求是否成功（通过检查success字段）
            if (!responseJson.get("success").getAsBoolean()) {
                Log.e(TAG, "STS响应失败: " + responseJson.toString());
                return null;
            }

            // 获取data对象，包含具体的凭证信息
            JsonObject dataJson = (JsonObject) responseJson.get("data");
            // Reached only when data is absent; a data value that is JSON null or not an object
            // makes the cast above throw instead.
            if (dataJson == null) {
                Log.e(TAG, "STS响应中缺少data字段");
                return null;
            }

            // 逐个提取凭证信息字段
            String accessKeyId = dataJson.get("accessKeyId").getAsString();         // 访问密钥ID
            String accessKeySecret = dataJson.get("accessKeySecret").getAsString(); // 访问密钥密码
            String securityToken = dataJson.get("securityToken").getAsString();     // 安全令牌
            String project = dataJson.get("project").getAsString();                // 项目名称
            String expiration = dataJson.get("expiration").getAsString();          // 凭证过期时间

            // 将所有凭证信息封装为SlsCredentials对象
            return new SlsCredentials(accessKeyId, accessKeySecret, securityToken, project, expiration);

        } catch (Exception e) {
            // 解析过程中出现任何异常都返回null，表示解析失败
            Log.e(TAG, "解析STS响应时出错: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 清除缓存的凭证
     */
    public void clearCache() {
        synchronized (credentialsLock) {
            cachedCredentials = null;
        }
        Log.d(TAG, "SLS凭证缓存已清除");
    }

    /**
     * 异步获取SLS凭证
     */
    public void getSlsCredentials(@NonNull CredentialsCallback callback) {
        // 首先检查缓存
        synchronized (credentialsLock) {
            // A cached answer is delivered synchronously on the caller's thread while the lock is
            // held, unlike fetched results, which arrive on the UI thread.
            if (cachedCredentials != null && !cachedCredentials.isExpired()) {
                Log.d(TAG, "使用缓存的SLS凭证");
                callback.onSuccess(cachedCredentials);
                return;
            }
        }

        // 缓存无效，从STS服务获取新凭证
        Log.d(TAG, "缓存无效，重新获取SLS凭证");
        // Each cache miss starts its own request, so concurrent misses each fetch, and each
        // completion overwrites the cache.
        fetchCredentialsFromSts(callback);
    }

    /**
     * 从STS服务获取SLS凭证
     */
    private void fetchCredentialsFromSts(@NonNull CredentialsCallback callback) {
        try {
            // 构建请求体
            JSONObject requestBodyJson = new JSONObject();
            // The project and logStore names in the request body are fixed; the project stored in
            // the credentials comes from the response.
            requestBodyJson.put("project", "project-p-app-log");
            requestBodyJson.put("logStore", "logstore-p-app-log");

            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    requestBodyJson.toString()
            );

            Request request = new Request.Builder()
                    .url(getStsUrl())
                    .post(body)
                    .addHeader("Content-Type", "application/json")
                    .build();

            Log.d(TAG, "发送STS请求: " + getStsUrl());

            // enqueue returns at once, and the outcome later arrives in
            // CredentialsResponseCallback on an OkHttp thread.
            httpClient.newCall(request).enqueue(new CredentialsResponseCallback(this, callback));

        } catch (Exception e) {
            Log.e(TAG, "构建STS请求时出错: " + e.getMessage(), e);
            // Errors while building the request, such as an invalid STS URL, are reported directly
            // on the calling thread rather than posted to the UI thread.
            callback.onError("构建请求失败: " + e.getMessage());
        }
    }
}
