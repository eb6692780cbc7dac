/*
 * Debug, info and error lines by tag, plus a switch that turns logging on or off.
 */
package com.calverex.smart.p2p.toolkit.api;

/**
 * The P2P layer's log.
 */
public interface ILog {
    void d(String tag, String msg);

    void i(String tag, String msg);

    void e(String tag, String msg);

    void setLogEnabled(boolean enabled);
}
