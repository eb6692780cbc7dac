// Stand-in for the DouYin open SDK (not served): its log helper under the member names the app's
// inlined SDK start calls (a: join the parts, b: error, c: the registered log service).
package com.bytedance.sdk.open.aweme.utils;

import com.bytedance.sdk.open.aweme.core.OpenLogService;
import com.bytedance.sdk.open.aweme.core.OpenServiceManager;
import com.bytedance.sdk.open.aweme.core.impl.SystemOpenLogServiceImpl;

public class LogUtils {

    public static String a(Object[] parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static void b(String tag, Throwable tr) {
        c().e("DYOpen_" + tag, String.valueOf(tr), tr);
    }

    public static void b(String tag, String msg) {
        c().e("DYOpen_" + tag, msg, null);
    }

    public static OpenLogService c() {
        OpenLogService service = OpenServiceManager.getInst().getService(OpenLogService.class);
        return service != null ? service : new SystemOpenLogServiceImpl();
    }
}
