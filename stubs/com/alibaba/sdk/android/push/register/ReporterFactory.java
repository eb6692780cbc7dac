// Stand-in for the Aliyun (EMAS) push SDK (not served): the interface of the app's reporter of vendor
// push tokens.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class ReporterFactory {

    public interface ITokenReporter {
        void reportToken(Context context, String platform, String appVer, String thirdToken);
    }

    public interface ITokenReporterV2 extends ITokenReporter {
        void reportToken(Context context, String apiLevel, String platform, String appVer, String thirdToken);
    }
}
