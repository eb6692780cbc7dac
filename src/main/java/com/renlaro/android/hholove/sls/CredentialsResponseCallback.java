/*
 * Receives the asynchronous result of an STS credentials request from OkHttp and reports it to a
 * CredentialsCallback as either success or an error message. A successful parse is stored in the
 * service's cache, under its credentials lock, before the callback is posted. Every outcome is
 * posted as a CallbackTask or DeferredTask, and the task's kind code picks one of the static
 * notify helpers here.
 */
package com.renlaro.android.hholove.sls;

import android.util.Log;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ThreadUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Turns OkHttp results into exactly one CredentialsCallback call, always handed to ThreadUtils.runOnUiThread
 * as a task.
 */
class CredentialsResponseCallback implements Callback {
    private static final String TAG = "SlsStsService";

    final SlsStsService service;
    final SlsStsService.CredentialsCallback callback;

    public CredentialsResponseCallback(SlsStsService service, SlsStsService.CredentialsCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    /**
     * The posted tasks call these helpers when they run. Errors from exceptions and network
     * failures get a fixed prefix before e.getMessage().
     */
    public static void notifySuccess(SlsStsService.CredentialsCallback callback, SlsStsService.SlsCredentials cred) {
        callback.onSuccess(cred);
    }

    public static void notifyParseFailure(SlsStsService.CredentialsCallback callback) {
        callback.onError("解析STS响应失败");
    }

    public static void notifyException(SlsStsService.CredentialsCallback callback, Exception e) {
        callback.onError("处理响应失败: " + e.getMessage());
    }

    public static void notifyError(SlsStsService.CredentialsCallback callback, String msg) {
        callback.onError(msg);
    }

    public static void notifyNetworkFailure(SlsStsService.CredentialsCallback callback, IOException e) {
        callback.onError("网络请求失败: " + e.getMessage());
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        Log.e(TAG, "STS请求失败: " + e.getMessage(), e);
        // Kind 3 falls into CallbackTask's default branch, which treats the payload as an
        // IOException.
        ThreadUtils.runOnUiThread(new CallbackTask(callback, e, 3));
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        try {
            // The body is read once into a string. A read failure or a null body ends in the catch
            // below, which reports kind 2.
            String responseBody = response.body().string();
            // 响应中含有凭证密钥，只记录长度
            Log.d(TAG, "STS响应长度: " + responseBody.length());

            if (response.isSuccessful()) {
                SlsStsService.SlsCredentials credentials = SlsStsService.parseCredentialsResponse(service, responseBody);
                if (credentials != null) {
                    // Writes under the same lock that getSlsCredentials and clearCache hold, so a
                    // cache check never interleaves with this update.
                    synchronized (SlsStsService.getCredentialsLock(service)) {
                        SlsStsService.setCachedCredentials(service, credentials);
                    }
                    Log.i(TAG, "SLS凭证获取成功: " + credentials.getProject());
                    ThreadUtils.runOnUiThread(new CallbackTask(callback, credentials, 1));
                } else {
                    Log.e(TAG, "解析STS响应失败");
                    // A null parse result goes through DeferredTask kind 0, which sends the fixed
                    // parse-failure message.
                    ThreadUtils.runOnUiThread(new DeferredTask(callback, 0));
                }
            } else {
                String error = "HTTP错误: " + response.code() + " " + response.message();
                Log.e(TAG, error);
                ThreadUtils.runOnUiThread(new CallbackTask(callback, error, 0));
            }
        } catch (Exception e) {
            Log.e(TAG, "处理STS响应时出错: " + e.getMessage(), e);
            ThreadUtils.runOnUiThread(new CallbackTask(callback, e, 2));
        }
    }
}
