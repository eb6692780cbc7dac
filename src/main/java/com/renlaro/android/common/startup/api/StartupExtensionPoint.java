package com.renlaro.android.common.startup.api;

/**
 * 启动项扩展点
 */
public class StartupExtensionPoint {
}
