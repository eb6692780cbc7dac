/*
 * Exposes object upload, download and delete to the hybrid bridge under the module name "oss", and
 * signs each call with temporary STS credentials taken from the call arguments. onCall checks the
 * three credential strings and builds a fresh client. It then picks the operation by method name
 * and wraps the SDK's callback-based call in an RxJava Single through asyncPutObject,
 * asyncGetObject or asyncDeleteObject. Each Single succeeds with an empty JSONObject or fails with
 * a Throwable, which the subscriber passes to result.success or to handleOssError for conversion
 * into an error code and message. No state is kept between calls.
 */
package com.renlaro.android.hholove.bridge;

import androidx.annotation.NonNull;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.blankj.utilcode.util.Utils;
import com.renlaro.android.commonbase.util.TransformUtils;
import com.renlaro.android.hholove.bridge.core.BridgeMethodCall;
import com.renlaro.android.hholove.bridge.core.IHybridPlugin;
import com.renlaro.android.hholove.bridge.core.IHybridResult;
import com.huawei.hms.utils.IOUtils;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 阿里云OSS插件
 */
public class HHOOssApi extends IHybridPlugin {

    /** The setting that points the object storage at another endpoint (tests and the start command: this machine). */
    public static final String OSS_ENDPOINT_PROPERTY = "hho.oss.endpoint";

    @NonNull
    @Override
    public String getModuleName() {
        return "oss";
    }

    /**
     * 方法调用分发
     *
     * @param call   方法调用参数
     * @param result 回调接口
     */
    @Override
    public void onCall(BridgeMethodCall call, final IHybridResult result) {
        final JSONObject arguments = call.arguments;
        String methodName = call.methodName;
        // org.json's optString returns an empty string for an absent key, so a missing credential
        // reaches the isEmpty check below instead of throwing.
        String accessKeyId = arguments.optString("accessKeyId");
        String accessKeySecret = arguments.optString("accessKeySecret");
        String securityToken = arguments.optString("securityToken");

        // The credential check runs before the method name is looked at, so all three operations,
        // and unknown names too, are rejected with MISSING_STS_TOKEN when accessKeyId,
        // accessKeySecret or securityToken is empty or absent.
        if (accessKeyId.isEmpty() || accessKeySecret.isEmpty() || securityToken.isEmpty()) {
            result.error("MISSING_STS_TOKEN", "缺少STS凭证参数");
            return;
        }
        // 创建OSS客户端
        final OSSClient oss = createOSSClient(accessKeyId, accessKeySecret, securityToken);

        // Names match without regard to case, so "Upload" and "UPLOAD" both take this branch; a
        // name matching none of the three branches returns without calling result at all.
        if (methodName.equalsIgnoreCase("upload")) {
            String fileName = arguments.optString("fileName");      // 文件本地路径
            String objectKey = arguments.optString("objectKey");    // 文件云端路径
            String bucketName = arguments.optString("bucketName");

            // 创建上传请求
            PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, objectKey, fileName);
            // Nothing is sent until subscribe runs; success hands the empty JSONObject to the
            // bridge, and any failure goes through reportUploadError to handleOssError.
            asyncPutObject(oss, putObjectRequest)
                    .compose(TransformUtils.singleTransformer())
                    .subscribe(
                            object -> deliverUploadResult(result, object),
                            e -> reportUploadError(this, result, e)
                    );
        } else if (methodName.equalsIgnoreCase("download")) {
            // For download, fileName is the local path the object's bytes are written to;
            // FileOutputStream truncates an existing file at that path.
            String fileName = arguments.optString("fileName");
            String objectKey = arguments.optString("objectKey");
            String bucketName = arguments.optString("bucketName");

            // 创建下载请求
            GetObjectRequest getObjectRequest = new GetObjectRequest(bucketName, objectKey);
            // The local path is passed separately because GetObjectRequest carries only bucket and
            // key; the file is written inside the SDK success callback before the Single succeeds.
            asyncGetObject(oss, getObjectRequest, fileName)
                    .compose(TransformUtils.singleTransformer())
                    .subscribe(
                            object -> deliverDownloadResult(result, object),
                            e -> reportDownloadError(this, result, e)
                    );
        } else if (methodName.equalsIgnoreCase("delete")) {
            String objectKey = arguments.optString("objectKey");
            String bucketName = arguments.optString("bucketName");

            // Delete needs only bucket and key; fileName is not read for this method.
            DeleteObjectRequest deleteObjectRequest = new DeleteObjectRequest(bucketName, objectKey);
            asyncDeleteObject(oss, deleteObjectRequest)
                    .compose(TransformUtils.singleTransformer())
                    .subscribe(
                            object -> deliverDeleteResult(result, object),
                            e -> reportDeleteError(this, result, e)
                    );
        }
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

        // The system property named by OSS_ENDPOINT_PROPERTY wins when set, otherwise the fixed
        // accelerate endpoint is used; setting the property redirects every client built here and
        // in LoggerApi.
        String endpoint = System.getProperty(OSS_ENDPOINT_PROPERTY, "https://oss-accelerate.aliyuncs.com");

        // A new client is built on the application context for every onCall, so credentials from
        // one call never carry into the next.
        return new OSSClient(Utils.getApp(), endpoint, credentialProvider);
    }

    /**
     * 将OSS错误回传给调用方
     *
     * @param result 回调接口
     * @param e      错误
     */
    static void deliverUploadResult(IHybridResult result, JSONObject object) {
        result.success(object);
    }

    /**
     * Passes the Single's value, always an empty JSONObject from asyncGetObject, straight to
     * result.success, as the upload and delete variants do.
     */
    static void deliverDownloadResult(IHybridResult result, JSONObject object) {
        result.success(object);
    }

    static void deliverDeleteResult(IHybridResult result, JSONObject object) {
        result.success(object);
    }

    /**
     * The three report methods are static, take the plugin instance explicitly and call its
     * private handleOssError; they behave the same and differ only by name.
     */
    static void reportUploadError(HHOOssApi api, IHybridResult result, Throwable e) {
        api.handleOssError(result, e);
    }

    static void reportDownloadError(HHOOssApi api, IHybridResult result, Throwable e) {
        api.handleOssError(result, e);
    }

    static void reportDeleteError(HHOOssApi api, IHybridResult result, Throwable e) {
        api.handleOssError(result, e);
    }

    private void handleOssError(IHybridResult result, Throwable e) {
        // Only a ServiceException keeps its own code; for example, a ServiceException whose error
        // code is null or empty is reported as OSS_SERVICE_ERROR with the exception's message.
        if (e instanceof ServiceException) {
            ServiceException serviceException = (ServiceException) e;
            String errorCode = serviceException.getErrorCode();
            result.error(errorCode == null || errorCode.isEmpty() ? "OSS_SERVICE_ERROR" : errorCode,
                    serviceException.getMessage());
            return;
        }
        // Everything else is reported as OSS_CLIENT_ERROR with the Throwable's message: a
        // ClientException from the SDK, an IOException from writing the download, or the
        // RuntimeException made when the SDK gives no exception.
        result.error("OSS_CLIENT_ERROR", e == null ? "OSS request failed" : e.getMessage());
    }

    /**
     * 异步下载文件
     * @param oss OSS客户端
     * @param request 下载请求
     * @param fileName 本地保存路径
     * @return 下载结果
     */
    public Single<JSONObject> asyncGetObject(OSSClient oss, GetObjectRequest request, String fileName) {
        return Single.create(emitter -> {
            OSSCompletedCallback<GetObjectRequest, GetObjectResult> callback =
                    new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                        @Override
                        public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                            // try-with-resources closes the output file whether or not the copy
                            // succeeds; failing to open the path throws FileNotFoundException, an
                            // IOException, so it also lands in the catch.
                            try (FileOutputStream out = new FileOutputStream(fileName)) {
                                InputStream inputStream = result.getObjectContent();
                                IOUtils.copy(inputStream, out);
                                // The Single resolves only after the copy returns, so the bytes
                                // are in the file by the time the caller receives success.
                                emitter.onSuccess(new JSONObject());
                            } catch (IOException e) {
                                emitter.onError(e);
                            }
                        }

                        @Override
                        public void onFailure(GetObjectRequest request, ClientException error, ServiceException exception) {
                            Throwable throwableError = null;
                            // When the SDK reports both, the ClientException wins and the
                            // ServiceException is used only when no client error is given;
                            // runPutObject and runDeleteObject choose the same way.
                            if (error != null) {
                                // 客户端错误处理
                                throwableError = error;
                            } else {
                                // 服务端错误处理
                                throwableError = exception;
                            }
                            // If both are null, a RuntimeException with a fixed message is
                            // created, so the subscriber always receives a Throwable to report.
                            if (throwableError == null) {
                                throwableError = new RuntimeException("Download failed with unknown error");
                            }
                            emitter.onError(throwableError);
                        }
                    };

            // The SDK runs the request asynchronously, and the Single is settled only from inside
            // the callback above.
            oss.asyncGetObject(request, callback);
        });
    }

    /**
     * 异步上传文件
     * @param oss OSS客户端
     * @param request 上传请求
     * @return 上传结果
     */
    public Single<JSONObject> asyncPutObject(OSSClient oss, PutObjectRequest request) {
        // Same pattern as asyncGetObject, but the callback is built in the static runPutObject;
        // nothing is sent until the Single is subscribed.
        return Single.create(emitter -> runPutObject(this, oss, request, emitter));
    }

    /**
     * 异步删除文件
     * @param oss OSS客户端
     * @param request 删除请求
     * @return 删除结果
     */
    public Single<JSONObject> asyncDeleteObject(OSSClient oss, DeleteObjectRequest request) {
        return Single.create(emitter -> runDeleteObject(this, oss, request, emitter));
    }

    /**
     * Builds the SDK callback that settles the emitter: success always emits an empty JSONObject
     * and ignores PutObjectResult, and failure emits the ClientException, else the
     * ServiceException, else a RuntimeException.
     */
    public static void runPutObject(HHOOssApi api, OSSClient oss, PutObjectRequest request, SingleEmitter<JSONObject> emitter) {
        OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback =
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                JSONObject jsonObject = new JSONObject();
                emitter.onSuccess(jsonObject);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException error, ServiceException exception) {
                Throwable throwableError = null;
                if (error != null) {
                    // 客户端错误处理
                    throwableError = error;
                } else {
                    // 服务端错误处理
                    throwableError = exception;
                }
                if (throwableError == null) {
                    throwableError = new RuntimeException("Upload failed with unknown error");
                }
                emitter.onError(throwableError);
            }
        };

        oss.asyncPutObject(request, callback);
    }

    /**
     * Same callback shape as runPutObject, for deletion; DeleteObjectResult is not inspected, so
     * success means only that the SDK reported success.
     */
    public static void runDeleteObject(HHOOssApi api, OSSClient oss, DeleteObjectRequest request, SingleEmitter<JSONObject> emitter) {
        OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult> callback =
                new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
                    @Override
                    public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                        JSONObject jsonObject = new JSONObject();
                        emitter.onSuccess(jsonObject);
                    }
                    @Override
                    public void onFailure(DeleteObjectRequest request, ClientException error, ServiceException exception) {
                        Throwable throwableError = null;
                        if (error != null) {
                            // 客户端错误处理
                            throwableError = error;
                        } else {
                            // 服务端错误处理
                            throwableError = exception;
                        }
                        if (throwableError == null) {
                            throwableError = new RuntimeException("Delete failed with unknown error");
                        }
                        emitter.onError(throwableError);
                    }
                };
        oss.asyncDeleteObject(request, callback);
    }
}
