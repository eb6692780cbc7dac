// Stand-in for the DouYin open SDK (not served): where the SDK writes its log.
package com.bytedance.sdk.open.aweme.core;

public interface OpenLogService {
    void i(String tag, String msg);

    void e(String tag, String msg, Throwable tr);
}
