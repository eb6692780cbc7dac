package com.calverex.sdk.device;

/**
 * The Yu work station the node heartbeat helpers report to.
 */
public interface WorkStation {

    boolean isRunning();

    void sendHeartbeat();

    /**
     * Takes the id of the node to report offline.
     */
    void offlineNode(String nodeId);
}
