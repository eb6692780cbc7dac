package com.calverex.smart.asynclib.schedulers;

/**
 * What a scheduled task tells about its timing and state.
 */
public interface ITaskTracker {

    /**
     * costTime and waitTime are kept apart: the time running versus the time waiting before it.
     */
    long costTime();

    String statePrint();

    String taskClassName();

    long waitTime();
}
