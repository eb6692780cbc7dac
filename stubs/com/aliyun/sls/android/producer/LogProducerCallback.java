// Stand-in for the Aliyun SLS log producer (not served): told of each send's outcome.
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {
    void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes);
}
