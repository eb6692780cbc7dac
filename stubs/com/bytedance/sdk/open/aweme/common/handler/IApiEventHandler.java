// Stand-in for the DouYin open SDK (com.bytedance.sdk:opensdk-china-external, not served): what the
// app's douyinapi entry activity implements to take DouYin's answers.
package com.bytedance.sdk.open.aweme.common.handler;

import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public interface IApiEventHandler {
    void onResp(BaseResp resp);
}
