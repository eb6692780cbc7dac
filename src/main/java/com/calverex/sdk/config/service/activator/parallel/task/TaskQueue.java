/*
 * Runs device activation tasks on a background executor, one at a time, after recording the
 * activation data of each added task with ActivatorRecorder. Tasks added before start() wait in
 * pendingTasks. start() marks the queue running and launches tasks up to maxConcurrent, and each
 * finished task frees its slot and pulls the next one. runningCount is the gate shared by callers
 * and worker threads. cancelAll ends the queue: it cancels and drops pending tasks and shuts the
 * executor down, and tasks added after that are only queued.
 */
package com.calverex.sdk.config.service.activator.parallel.task;

import android.text.TextUtils;

import com.calverex.sdk.ble.core.blemesh.BleMeshLogger;
import com.calverex.sdk.hardware.ActivatorRecorder;
import com.calverex.sdk.hardware.ActivatorTask;
import com.calverex.sdk.hardware.TaskGuard;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.bean.MultiModeActivatorBean;

import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskQueue {
    public static final String TAG = "Act_Parallel_TaskQueue";
    /**
     * Limit checked against runningCount before a task is launched; the executor has two threads,
     * but this limit is one.
     */
    public final int maxConcurrent = 1;
    public AtomicInteger runningCount = new AtomicInteger(0);
    public final Queue<ActivatorTask> pendingTasks = new LinkedBlockingQueue<>();
    public List<String> taskIds = new CopyOnWriteArrayList<>();
    public Status status = Status.PENDING; // 0:pending,1:running,2:finished
    public final TaskGuard guard = new TaskGuard();
    public ThreadPoolExecutor executor;

    public TaskQueue() {
        executor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>());
    }

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED
    }

    public void addTask(ActivatorTask task) {
        if (task != null) {
            MultiModeActivatorBean bean = task.getBean();
            if (bean != null) {
                ActivatorRecorder.getInstance().recordActivation(
                        bean.token, bean.deviceType, bean.uuid, bean.productId,
                        bean.mac, bean.address, bean.extendsData);
            }
        }

        // In the running state with a free slot, the task starts at once. Otherwise it is queued,
        // and in the running state scheduleNext is tried in case a slot has freed meanwhile.
        if (status == Status.RUNNING && runningCount.get() < maxConcurrent) {
            // 直接执行
            executeTask(task);
        } else {
            boolean success = pendingTasks.offer(task);
            BleMeshLogger.logInfo("add task success = ", TAG, success);
            if (status == Status.RUNNING) {
                scheduleNext();
            }
        }
    }

    /**
     * Takes the head of pendingTasks only when a slot is free; an empty queue yields null, which
     * executeTask ignores.
     */
    public final void scheduleNext() {
        if (runningCount.get() < maxConcurrent) {
            executeTask(pendingTasks.poll());
        }
    }

    /**
     * Only pending tasks can be removed; a task already handed to the executor is not affected.
     * Returns whether a match was removed.
     */
    public boolean removeTask(String taskId) {
        synchronized (pendingTasks) {
            Iterator<ActivatorTask> iterator = pendingTasks.iterator();
            while (iterator.hasNext()) {
                if (TextUtils.equals(taskId, iterator.next().getTaskId())) {
                    iterator.remove();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Must be called before queued tasks can start, because addTask only queues them until the
     * status is RUNNING.
     */
    public void start() {
        status = Status.RUNNING;
        if (pendingTasks.isEmpty()) {
            L.i(TAG, "tasks is empty");
            return;
        }
        while (runningCount.get() < maxConcurrent && !pendingTasks.isEmpty()) {
            executeTask(pendingTasks.poll());
        }

    }

    public final void executeTask(ActivatorTask task) {
        if (task == null) {
            return;
        }
        // The slot is claimed before the task is submitted, so a concurrent scheduleNext sees it
        // as taken.
        runningCount.incrementAndGet();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    L.i(TAG, "run ====== " + task.getTaskId());
                    task.run();
                } catch (Exception e) {
                    L.i(TAG, "happened exception " + e.getMessage());
                } finally {
                    runningCount.decrementAndGet();
                    scheduleNext();
                }
            }
        });
    }

    /**
     * Returns the live list, so changes made through removeTaskId and cancelAll show up in it.
     */
    public List<String> getTaskIds() {
        return taskIds;
    }

    /**
     * Pending tasks are cancelled. Tasks already running get 100 milliseconds after shutdown
     * before shutdownNow interrupts them. The executor field becomes null only when the wait was
     * not interrupted.
     */
    public void cancelAll() {
        L.i(TAG, "TaskQueue cancelAll");
        status = Status.FINISHED;
        if (taskIds != null) {
            taskIds.clear();
        }
        synchronized (pendingTasks) {
            for (ActivatorTask task : pendingTasks) {
                task.cancel();
            }
            pendingTasks.clear();
        }

        executor.shutdown();
        try {
            if (!executor.awaitTermination(100, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
            }
            executor = null;
        } catch (InterruptedException e) {
            L.i(TAG, "shut down executor e -> " + e.getMessage());
        }


    }

    public void removeTaskId(String taskId) {
        taskIds.remove(taskId);
    }

}
