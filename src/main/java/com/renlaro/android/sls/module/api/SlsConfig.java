/*
 * Supplies the on/off switch, the uploader settings, and the fixed and appended log fields.
 */
package com.renlaro.android.sls.module.api;

import java.util.Map;

public interface SlsConfig {
    boolean isEnable();
    ProducerConfig getLogProducerConfig();
    Map<String, String> getLogBaseContent();
    Map<String, String> getAppendLogContent();
}
