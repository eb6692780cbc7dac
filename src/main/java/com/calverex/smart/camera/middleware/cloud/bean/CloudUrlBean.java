package com.calverex.smart.camera.middleware.cloud.bean;

import androidx.annotation.Keep;

/**
 * One entry of the cloud storage URL list: the service key ("ipc" for cameras) and its domain.
 */
@Keep
public class CloudUrlBean {
    private String key;
    private String appDomain;

    public String getKey() {
        return key;
    }

    public String getAppDomain() {
        return appDomain;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setAppDomain(String appDomain) {
        this.appDomain = appDomain;
    }
}
