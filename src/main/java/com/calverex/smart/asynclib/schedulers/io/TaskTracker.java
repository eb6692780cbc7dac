/*
 * Holds timestamps for one task's life: creation time is set at construction, while start and
 * finish times are public fields that other code sets. Wait and run durations are differences
 * between them, and statePrint derives a waiting, running or finished label from which times are
 * set.
 */
package com.calverex.smart.asynclib.schedulers.io;

import com.calverex.smart.asynclib.schedulers.ITaskTracker;

public class TaskTracker implements ITaskTracker {

    public long createdTime = System.currentTimeMillis();
    public long startTime = 0;
    public long finishTime = 0;

    private int state = 0;// 0 wait 1 running 2 finish
    private String className;

    public TaskTracker() {
    }

    @Override
    public long costTime() {
        return finishTime - startTime;
    }

    @Override
    public String statePrint() {
        // Built before the state update, so the durations are read from the same timestamps. The
        // stored state only ever moves forward: with startTime 500 and finishTime 0 it becomes 1
        // and prints "running".
        String states = "createTime: " + createdTime + " waitTime: " + waitTime() + " costTime: " + costTime();
        if (startTime > 0 && finishTime > 0) {
            state = 2;
        } else if (startTime > 0) {
            state = 1;
        }

        switch (state) {
            case 1:
                states = "running " + states;
                break;
            case 2:
                states = "finish " + states;
                break;
            default:
                states = "waiting " + states;
                break;
        }

        return states;
    }

    @Override
    public String taskClassName() {
        return className;
    }

    @Override
    public long waitTime() {
        return startTime - createdTime;
    }

    public TaskTracker(String className) {
        this.className = className;
    }
}
