// Stand-in for the DouYin open SDK (not served): the settings the app starts the SDK with. Services
// not given are null.
package com.bytedance.sdk.open.aweme.init;

import android.content.Context;

import com.bytedance.sdk.open.aweme.core.OpenEventService;
import com.bytedance.sdk.open.aweme.core.OpenHostInfoService;
import com.bytedance.sdk.open.aweme.core.OpenHostSettingService;
import com.bytedance.sdk.open.aweme.core.OpenHostTicketService;
import com.bytedance.sdk.open.aweme.core.OpenImageService;
import com.bytedance.sdk.open.aweme.core.OpenLogService;
import com.bytedance.sdk.open.aweme.core.OpenNetworkService;

public class DouYinOpenSDKConfig {
    private final Context context;
    private final String clientKey;

    DouYinOpenSDKConfig(Builder builder) {
        this.context = builder.context;
        this.clientKey = builder.clientKey;
    }

    public Context getContext() {
        return context;
    }

    public String getClientKey() {
        return clientKey;
    }

    public boolean isUseClientTicket() {
        return false;
    }

    public boolean getEnableDefaultTicketGuard() {
        return false;
    }

    public OpenLogService getLogService() {
        return null;
    }

    public OpenHostInfoService getHostInfoService() {
        return null;
    }

    public OpenNetworkService getNetworkService() {
        return null;
    }

    public OpenEventService getEventService() {
        return null;
    }

    public OpenImageService getImageService() {
        return null;
    }

    public OpenHostTicketService getHostTicketService() {
        return null;
    }

    public OpenHostSettingService getHostSettingService() {
        return null;
    }

    public static class Builder {
        private Context context;
        private String clientKey;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder clientKey(String clientKey) {
            this.clientKey = clientKey;
            return this;
        }

        public DouYinOpenSDKConfig build() {
            return new DouYinOpenSDKConfig(this);
        }
    }
}
