/*
 * Builds backend URLs from an injected network environment and shares one helper through static
 * accessors. setInstance must run before getInstance or getStsUrlStatic, or those throw
 * IllegalStateException, because the constructor does not register the new object itself.
 */
package com.renlaro.android.hholove.util;

import com.renlaro.android.common.network.api.INetworkEnv;

/**
 * 网络配置助手类
 */
public class NetworkConfigHelper {
    private final INetworkEnv networkEnv;
    private static NetworkConfigHelper instance;
    
    public NetworkConfigHelper(INetworkEnv networkEnv) {
        this.networkEnv = networkEnv;
    }
    
    /**
     * 获取实例
     */
    public static NetworkConfigHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException("NetworkConfigHelper not initialized. Make sure dependency injection is set up properly.");
        }
        return instance;
    }
    
    public static String getStsUrlStatic() {
        return getInstance().getStsUrl();
    }
    
    public static void setInstance(NetworkConfigHelper helper) {
        instance = helper;
    }
    
    public String getBaseUrl() {
        return networkEnv.getBaseUrl();
    }
    
    public String getStsUrl() {
        // The path is appended with no separator, so whether the result is well formed depends on
        // the base URL's trailing slash.
        return getBaseUrl() + "feeds/sts/sls-authorization";
    }
    
    public String getUserAgentKeyword() {
        return "heartapp";
    }
}
