/*
 * Declares one shared string constant, SLS_CONFIG.
 */
package com.renlaro.android.sls.module.api;

public interface SlsExtensionPoint {
    String SLS_CONFIG = "sls_config";
}
