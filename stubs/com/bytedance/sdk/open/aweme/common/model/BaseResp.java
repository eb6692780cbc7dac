// Stand-in for the DouYin open SDK (com.bytedance.sdk:opensdk-china-external, not served): DouYin's
// answer to a request, as the SDK parses it from the answer intent (DouYinOpenApi's handleIntent).
package com.bytedance.sdk.open.aweme.common.model;

public class BaseResp {
    /** 0 when DouYin did what was asked. */
    public int errorCode;
    public String errorMsg;

    public boolean isSuccess() {
        return errorCode == 0;
    }
}
