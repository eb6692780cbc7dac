package com.calverex.sdk.device;

/**
 * Told when a Yu node query has waited its time out.
 */
public interface QueryTimerListener {

    /**
     * Called when a query's wait ends with no answer.
     */
    void onTimeout();
}
