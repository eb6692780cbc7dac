// Stand-in for the DouYin open SDK (not served): the SDK's process-wide settings.
package com.bytedance.sdk.open.aweme.init;

import android.content.Context;

public class DouYinSdkContext {
    private static final DouYinSdkContext INST = new DouYinSdkContext();
    private Context context;
    private String clientKey;
    private boolean useClientTicket;

    public static DouYinSdkContext inst() {
        return INST;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public void setUseClientTicket(boolean useClientTicket) {
        this.useClientTicket = useClientTicket;
    }

    public Context getContext() {
        return context;
    }

    public String getClientKey() {
        return clientKey;
    }
}
