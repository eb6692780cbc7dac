/*
 * One static QUEUE and one static RUNNING map are shared by every instance. startActivator
 * registers the bean with MultiActivatorHelp, wraps it in a task with a random task id, records it
 * by uuid, queues it and starts the queue if it is pending. stopActivator finds the task by uuid,
 * cancels it and takes it out of the queue.
 */
package com.calverex.smart.home.sdk.core;

import com.calverex.sdk.config.service.activator.MultiActivatorHelp;
import com.calverex.sdk.config.service.activator.parallel.task.TaskQueue;
import com.calverex.sdk.hardware.ActivatorTask;
import com.calverex.smart.sdk.api.IMultiModeActivatorListener;
import com.calverex.smart.sdk.bean.MultiModeActivatorBean;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * BLE + Wi-Fi pairing. Pairings run one at a time from one queue; any instance stops a pairing by
 * the device's uuid.
 */
public class ThingMultiModeActivator {
    private static final TaskQueue QUEUE = new TaskQueue();
    private static final Map<String, ActivatorTask> RUNNING = new ConcurrentHashMap<>();

    public void startActivator(MultiModeActivatorBean bean, IMultiModeActivatorListener listener) {
        MultiActivatorHelp.INSTANCE.putUuidOrMacInSet(bean);
        ActivatorTask task = new ActivatorTask(UUID.randomUUID().toString(), bean, listener);
        // A bean without a uuid is never put in RUNNING, so stopActivator cannot reach it.
        if (bean.uuid != null) {
            // A second pairing with the same uuid replaces the entry; only the newest task can
            // then be stopped.
            RUNNING.put(bean.uuid, task);
        }
        QUEUE.getTaskIds().add(task.getTaskId());
        QUEUE.addTask(task);
        // The status check and start happen under one lock, so two concurrent starts cannot both
        // see PENDING and start the queue twice.
        synchronized (QUEUE) {
            if (QUEUE.status == TaskQueue.Status.PENDING) {
                QUEUE.start();
            }
        }
    }

    public void stopActivator(String uuid) {
        // remove makes a second stop for the same uuid a no-op.
        ActivatorTask task = uuid == null ? null : RUNNING.remove(uuid);
        if (task != null) {
            task.cancel();
            QUEUE.removeTask(task.getTaskId());
            QUEUE.removeTaskId(task.getTaskId());
        }
    }
}
