package com.calverex.sdk.yu.api;

/**
 * The Yu work station that HeartbeatManager and NodeDevice report to.
 */
public interface IYuWorkStation {

    boolean isRunning();

    void sendHeartbeat();

    /**
     * Takes the id of the node to report offline.
     */
    void offlineYuDevice(String nodeId);
}
