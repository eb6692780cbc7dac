// Stand-in for the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk) and the object storage
// behind it, which the app reaches only at a fixed https endpoint: see OSSClient.
package com.alibaba.sdk.android.oss.internal;

import java.util.concurrent.Future;

public class OSSAsyncTask<T> {
    private final Future<?> future;

    public OSSAsyncTask(Future<?> future) {
        this.future = future;
    }
}
