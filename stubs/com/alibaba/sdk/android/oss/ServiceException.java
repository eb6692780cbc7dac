// Stand-in for the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk) and the object storage
// behind it, which the app reaches only at a fixed https endpoint: see OSSClient.
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {
    private final int statusCode;
    private final String errorCode;

    public ServiceException(int statusCode, String message, String errorCode) {
        super(message);
        this.statusCode = statusCode;
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
