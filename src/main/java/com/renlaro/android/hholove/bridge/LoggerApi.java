/*
 * Serves the "logger" bridge module with two calls: log writes a string to the local XLog log, and
 * upload zips the app's log folder and sends it to object storage with STS credentials from the
 * arguments. upload checks the credentials and builds a client, then runs compressLog on an IO
 * thread through ThreadUtils. When the zip is ready it puts the file under a random key and
 * replies with the object's URL, or maps a failure to an error code through handleOssError. The
 * endpoint setting is shared with HHOOssApi through OSS_ENDPOINT_PROPERTY.
 */
package com.renlaro.android.hholove.bridge;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.elvishew.xlog.LogUtils;
import com.elvishew.xlog.XLog;
import com.renlaro.android.hholove.bridge.core.BridgeMethodCall;
import com.renlaro.android.hholove.bridge.core.IHybridPlugin;
import com.renlaro.android.hholove.bridge.core.IHybridResult;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class LoggerApi extends IHybridPlugin {
    @Override
    public String getModuleName() {
        return "logger";
    }

    @Override
    public void onCall(BridgeMethodCall call, IHybridResult result) {
        String methodName = call.methodName;
        JSONObject arguments = call.arguments;
        // A switch on a String is case-sensitive, so only the exact names "upload" and "log" are
        // handled; any other name falls to the empty default and no result is sent.
        switch (methodName) {
            case "upload":
                upload(arguments, result);
                break;
            case "log":
                log(arguments, result);
                break;
            default:

        }
    }

    public void log(JSONObject arguments, IHybridResult callback) {
        String content = arguments.optString("content");
        // Empty or absent content is skipped, but success(null) is sent either way, so the caller
        // always gets a reply.
        if(!TextUtils.isEmpty(content))XLog.i(content);
        callback.success(null);
    }

    /**
     * 上传日志
     *
     * @param arguments 参数
     * @param result    回调接口
     */
    public void upload(JSONObject arguments, IHybridResult result) {
        String accessKeyId = arguments.optString("accessKeyId");
        String accessKeySecret = arguments.optString("accessKeySecret");
        String securityToken = arguments.optString("securityToken");
        // The bucket falls back to "example-bucket" only when the argument is absent; the three
        // credentials have no fallback.
        String bucketName = arguments.optString("bucketName", "example-bucket");

        // As in HHOOssApi, an empty or missing credential fails the call before any compression
        // starts.
        if (accessKeyId.isEmpty() || accessKeySecret.isEmpty() || securityToken.isEmpty()) {
            result.error("MISSING_STS_TOKEN", "缺少STS凭证参数");
            return;
        }
        // 创建OSS客户端
        final OSSClient oss = createOSSClient(accessKeyId, accessKeySecret, securityToken);
        // 在后台线程压缩日志后上传
        ThreadUtils.SimpleTask<File> task = new ThreadUtils.SimpleTask<File>() {

            @Override
            public File doInBackground() throws Throwable {
                // Exceptions thrown here reach onFail; an IOException from compression is caught
                // inside compressLog and does not.
                return compressLog();
            }

            @Override
            public void onFail(Throwable t) {
                super.onFail(t);
                // Any failure of the background step is reported with code "500" and the
                // Throwable's message.
                result.error("500", t.getMessage());
            }

            @Override
            public void onSuccess(File file) {
                // A fresh UUID per upload gives each zip its own key, so two uploads produce
                // user-files/logs/<uuid1>.zip and user-files/logs/<uuid2>.zip and never overwrite
                // each other.
                String uuid = UUID.randomUUID().toString();
                String objectKey = "user-files/logs/" + uuid + ".zip";
                Uri fileUri = Uri.fromFile(file);
                upload(oss, bucketName, objectKey, fileUri, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult putObjectResult) {
                        // The URL is joined from the bucket name, the fixed accelerate host and
                        // the object key; it does not follow the endpoint property that
                        // createOSSClient reads.
                        String url = "https://" + bucketName + ".oss-accelerate.aliyuncs.com/" + objectKey;
                        try {
                            JSONObject response = new JSONObject();
                            response.put("url", url);
                            result.success(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        // Every SDK failure of the log upload is mapped by handleOssError below.
                        handleOssError(result, clientException, serviceException);
                    }
                });

            }
        };
        ThreadUtils.executeByIo(task);
    }


    private File compressLog() {
        // Both paths are fixed under the internal files folder, so every call rewrites the same
        // log.zip from the appLog folder.
        String dest = PathUtils.join(PathUtils.getInternalAppFilesPath(), "log.zip");
        String src = PathUtils.join(PathUtils.getInternalAppFilesPath(), "appLog");
        try {
            LogUtils.compress(src, dest);
        } catch (IOException s) {
            s.printStackTrace();
        }
        File zipFile = new File(dest);
        return zipFile;
    }

    /**
     * 创建OSS客户端
     *
     * @param accessKeyId     访问密钥ID
     * @param accessKeySecret 访问密钥密钥
     * @param securityToken   安全令牌
     * @return OSS客户端
     */
    private OSSClient createOSSClient(String accessKeyId, String accessKeySecret, String securityToken) {
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
            accessKeyId, accessKeySecret, securityToken);

        // Reads the same system property as HHOOssApi, so setting it points both plugins at the
        // same endpoint.
        String endpoint = System.getProperty(HHOOssApi.OSS_ENDPOINT_PROPERTY, "https://oss-accelerate.aliyuncs.com");

        return new OSSClient(Utils.getApp(), endpoint, credentialProvider);
    }

    public OSSAsyncTask<PutObjectResult> upload(@NonNull OSSClient oss,
                                                @NonNull String bucketName,
                                                @NonNull String objectKey,
                                                @NonNull Uri localFileUri,
                                                OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, objectKey, localFileUri);
        // upload(JSONObject, IHybridResult) ignores the returned task, so results reach the caller
        // only through the callback.
        return oss.asyncPutObject(putObjectRequest, callback);
    }


    private void handleOssError(IHybridResult callback, ClientException clientException, ServiceException serviceException) {
        // ServiceException is checked first here, the reverse of the onFailure callbacks in
        // HHOOssApi, which prefer the ClientException; with both present, this method reports the
        // service code.
        if (serviceException != null) {
            String errorCode = serviceException.getErrorCode();
            if (errorCode == null || errorCode.isEmpty()) {
                errorCode = "OSS_SERVICE_ERROR";
            }
            callback.error(errorCode, serviceException.getMessage());
            return;
        }
        if (clientException != null) {
            callback.error("OSS_CLIENT_ERROR", clientException.getMessage());
            return;
        }
        // Reached only when the SDK passes neither exception.
        callback.error("OSS_CLIENT_ERROR", "OSS log upload failed");
    }
}
