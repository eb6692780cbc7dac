package com.calverex.smart.camera.base.api;

/**
 * The log the camera SDK writes to.
 */
public interface ILog {
    void d(String tag, String msg);

    void i(String tag, String msg);

    void e(String tag, String msg);

    /**
     * Whether d, i and e honour this is up to each implementation.
     */
    void setLogEnabled(boolean enabled);
}
