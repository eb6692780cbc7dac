// Stand-in for the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk) and the object storage
// behind it. The served SDK talks only to the endpoint the app fixes (an Aliyun https host), so the
// storage can't be had; this client keeps the objects itself, one file per object under the app's
// files folder (oss-standin/<endpoint host>/<bucket>/<key>), so a download returns what was
// uploaded. Calls run on a background thread and answer through the callback, as the SDK does.
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class OSSClient {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Context context;
    private final File root;
    private final OSSCredentialProvider credentialProvider;

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider) {
        this.context = context.getApplicationContext();
        this.credentialProvider = credentialProvider;
        this.root = new File(new File(this.context.getFilesDir(), "oss-standin"), Uri.parse(endpoint).getHost());
    }

    private File objectFile(String bucket, String key) throws ClientException {
        if (bucket == null || bucket.isEmpty() || key == null || key.isEmpty()) {
            throw new ClientException("The bucket name or object key is invalid.", null);
        }
        File file = new File(new File(root, bucket), key);
        if (!file.getAbsolutePath().startsWith(new File(root, bucket).getAbsolutePath() + File.separator)) {
            throw new ClientException("The object key is invalid.", null);
        }
        return file;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    public OSSAsyncTask<PutObjectResult> asyncPutObject(PutObjectRequest request,
                                                        OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        Future<?> future = EXECUTOR.submit(() -> {
            try {
                File file = objectFile(request.getBucketName(), request.getObjectKey());
                file.getParentFile().mkdirs();
                try (InputStream in = request.getUploadUri() != null
                        ? context.getContentResolver().openInputStream(request.getUploadUri())
                        : new FileInputStream(request.getUploadFilePath());
                     OutputStream out = new FileOutputStream(file)) {
                    copy(in, out);
                }
                callback.onSuccess(request, new PutObjectResult());
            } catch (ClientException e) {
                callback.onFailure(request, e, null);
            } catch (IOException | RuntimeException e) {
                callback.onFailure(request, new ClientException(e.getMessage(), e), null);
            }
        });
        return new OSSAsyncTask<>(future);
    }

    public OSSAsyncTask<GetObjectResult> asyncGetObject(GetObjectRequest request,
                                                        OSSCompletedCallback<GetObjectRequest, GetObjectResult> callback) {
        Future<?> future = EXECUTOR.submit(() -> {
            try {
                File file = objectFile(request.getBucketName(), request.getObjectKey());
                if (!file.isFile()) {
                    callback.onFailure(request, null, new ServiceException(404, "The specified key does not exist.", "NoSuchKey"));
                    return;
                }
                try (InputStream in = new FileInputStream(file)) {
                    callback.onSuccess(request, new GetObjectResult(in));
                }
            } catch (ClientException e) {
                callback.onFailure(request, e, null);
            } catch (IOException | RuntimeException e) {
                callback.onFailure(request, new ClientException(e.getMessage(), e), null);
            }
        });
        return new OSSAsyncTask<>(future);
    }

    public OSSAsyncTask<DeleteObjectResult> asyncDeleteObject(DeleteObjectRequest request,
                                                              OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult> callback) {
        Future<?> future = EXECUTOR.submit(() -> {
            try {
                // Like the service, deleting a key that isn't there succeeds.
                objectFile(request.getBucketName(), request.getObjectKey()).delete();
                callback.onSuccess(request, new DeleteObjectResult());
            } catch (ClientException e) {
                callback.onFailure(request, e, null);
            }
        });
        return new OSSAsyncTask<>(future);
    }
}
