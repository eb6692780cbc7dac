package com.calverex.smart.sdk.api;

/**
 * Events of one device: DP reports, removal, online state, network state and info changes.
 */
public interface IDevListener {
    void onDpUpdate(String devId, String dpStr);

    void onRemoved(String devId);

    void onStatusChanged(String devId, boolean online);

    /**
     * Network state, reported apart from online state in onStatusChanged.
     */
    void onNetworkStatusChanged(String devId, boolean status);

    void onDevInfoUpdate(String devId);
}
