// Stand-in for the Aliyun (EMAS) push SDK (not served): the keywords that name each vendor's token.
package com.alibaba.sdk.android.push.register;

public class ThirdPushManager {

    public enum ThirdPushReportKeyword {
        HUAWEI("HW_TOKEN"),
        XIAOMI("MI_TOKEN"),
        OPPO("OPPO_TOKEN"),
        VIVO("VIVO_TOKEN");

        public final String thirdTokenKeyword;

        ThirdPushReportKeyword(String thirdTokenKeyword) {
            this.thirdTokenKeyword = thirdTokenKeyword;
        }
    }
}
