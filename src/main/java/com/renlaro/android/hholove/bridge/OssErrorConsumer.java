/*
 * Adapts an RxJava error into one of three static HHOOssApi reporting methods, keeping the api
 * instance and the caller's result for that call. errorType 0 reports upload errors, 1 reports
 * download errors, and any other value reports delete errors. The emitted object must be a
 * Throwable.
 */
package com.renlaro.android.hholove.bridge;

import com.renlaro.android.hholove.bridge.core.IHybridResult;

import io.reactivex.rxjava3.functions.Consumer;

public final class OssErrorConsumer implements Consumer {

    public final HHOOssApi api;
    public final IHybridResult result;
    public final int errorType;

    public OssErrorConsumer(HHOOssApi api, IHybridResult result, int errorType) {
        this.errorType = errorType;
        this.api = api;
        this.result = result;
    }

    @Override
    public final void accept(Object throwable) {
        switch (errorType) {
            case 0:
                HHOOssApi.reportUploadError(api, result, (Throwable) throwable);
                break;
            case 1:
                HHOOssApi.reportDownloadError(api, result, (Throwable) throwable);
                break;
            default:
                HHOOssApi.reportDeleteError(api, result, (Throwable) throwable);
                break;
        }
    }
}
