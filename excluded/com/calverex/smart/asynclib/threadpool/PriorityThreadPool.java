/*
 * A ThreadPoolExecutor that orders queued tasks by priority and raises or restores its worker
 * count as the backlog changes. Each newTaskFor overload counts the task, may raise core and max
 * size, and wraps the task. beforeExecute and afterExecute record start and finish times and the
 * set of running tasks, and afterExecute reports the finished task. afterExecute also decrements
 * the count and may restore the original limit. The state these steps share is taskCount,
 * restrictWorkerSize and flushBlock, and a static weak registry lists every live pool.
 */
package com.calverex.smart.asynclib.threadpool;

import com.calverex.smart.asynclib.AsyncLog;
import com.calverex.smart.asynclib.ThreadPoolManager;
import com.calverex.smart.asynclib.schedulers.CustomThreadFactory;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 优先级调度线程池
 */

public class PriorityThreadPool extends ThreadPoolExecutor implements AutoCloseable {

    private static final Object PRESENT = new Object();
    /**
     * Pools are held weakly, so the registry does not keep a pool alive. Access goes through the
     * class lock because WeakHashMap is not synchronized.
     */
    private static final WeakHashMap<PriorityThreadPool, Object> pools = new WeakHashMap<>();

    private static final String TAG = "PriorityComputationThread";

    /**
     * The size passed to the constructor, against which every extension and reset is measured.
     */
    private final int originRestrictWorkerSize;
    /**
     * The current worker limit; compare-and-set on it lets only one caller move between the
     * original and extended size.
     */
    private final AtomicInteger restrictWorkerSize;
    /**
     * Once set, extendCoreThreadIfNeeded returns at once, and the reset check in afterExecute is
     * always entered until it clears the flag.
     */
    private final AtomicBoolean flushBlock = new AtomicBoolean(false);
    // 记录当前线程池提交的所有任务数
    private final AtomicInteger taskCount = new AtomicInteger(0);
    /**
     * Tasks currently inside a worker, keyed by the wrapped task; the value is only a placeholder.
     */
    private final ConcurrentHashMap<Runnable, Object> runningTasks = new ConcurrentHashMap<>();

    private final String name;

    /**
     * Every command is wrapped before submission, so beforeExecute and afterExecute only see
     * PriorityRunnable or PriorityFutureTask instances. A task that submit() already wrapped, and
     * counted, is passed on as it is.
     */
    @Override
    public void execute(Runnable command) {
        super.execute(command instanceof PriorityFutureTask ? command : newTaskFor(command));
    }

    /**
     * submit() reaches this override before calling execute, so the task is counted here once and
     * execute passes the wrapper through without counting it again.
     */
    @Override
    public <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        taskCount.incrementAndGet();
        extendCoreThreadIfNeeded();
        return new PriorityFutureTask<>(runnable, value);
    }

    /**
     * An overload rather than an override, used by execute for plain runnables that were not
     * already wrapped.
     */
    public Runnable newTaskFor(Runnable runnable) {
        taskCount.incrementAndGet();
        extendCoreThreadIfNeeded();
        return new PriorityRunnable(runnable);
    }

    @Override
    public <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        taskCount.incrementAndGet();
        extendCoreThreadIfNeeded();
        return new PriorityFutureTask<>(callable);
    }

    /**
     * Runs on every submission, using the incremented count. With an original size of 4 and 10
     * tasks, the ratio is (10 - 4) / 4 = 1.5, and the pool extends if that is at least
     * getParallelOverThreshold().
     */
    private void extendCoreThreadIfNeeded() {
        // need't extend tread
        if (flushBlock.get()) {
            return;
        }

        int currentTaskCount = taskCount.get();
        int currentCoreSize = getCorePoolSize();

        if (currentTaskCount > currentCoreSize) {
            if (currentCoreSize <= originRestrictWorkerSize) {
                float computeThreshold = ((float) (currentTaskCount - originRestrictWorkerSize)) / originRestrictWorkerSize;
                if (computeThreshold >= ThreadPoolManager.getParallelOverThreshold()) {
                    // Adds half before truncating, to round: if getExtendParallelCPT() were 0.5,
                    // then 4 * 1.5 + 0.5 = 6.5 gives 6.
                    int extendCoreSize = (int) (originRestrictWorkerSize * (ThreadPoolManager.getExtendParallelCPT() + 1.0f) + .5f);
                    // The compare-and-set succeeds only while the limit still equals the original,
                    // so concurrent submitters extend at most once; max is raised before core so
                    // core never exceeds max.
                    if (restrictWorkerSize.compareAndSet(originRestrictWorkerSize, extendCoreSize)) {
                        setMaximumPoolSize(extendCoreSize);
                        setCorePoolSize(extendCoreSize);
                        //metric report
                        ThreadPoolManager.sInstance.extendCoreThreadLog(this);
                    }
                }
            } else if (currentCoreSize >= restrictWorkerSize.get() && !flushBlock.get()) {
                // try flush
                int restCoreSize = restrictWorkerSize.get();
                // Already extended: once the count reaches getParallelOverLimitSize() plus the
                // current limit, flushBlock is set once and the event is logged, stopping further
                // checks until a reset.
                if (currentTaskCount >= ThreadPoolManager.getParallelOverLimitSize() + restCoreSize) {
                    if (!flushBlock.compareAndSet(false, true)) {
                        return;
                    }
                    //metric report
                    ThreadPoolManager.sInstance.threadPoolBlockLog(this);

                }

            }
        }
    }

    /**
     * Core and max sizes start equal; an extension raises both together. The priority
     * queue is unbounded, so the reject handler only fires after shutdown.
     */
    public PriorityThreadPool(int coreSize, String name) {
        super(coreSize, coreSize, 60L,
                TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(11, new CustomComparator()),
                new CustomThreadFactory(TAG, Thread.MAX_PRIORITY),
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        AsyncLog.asyncLog.e(TAG, "priority thread pool happened reject execution!!");
                    }
                });

        this.name = name;
        originRestrictWorkerSize = coreSize;
        restrictWorkerSize = new AtomicInteger(coreSize);

        // Lets idle core threads exit after the 60-second keep-alive, so an extended pool can shed
        // threads.
        this.allowCoreThreadTimeOut(true);

        register(this);
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate without holding it.
     */
    public static Set<PriorityThreadPool> getAllActivePool() {
        synchronized (PriorityThreadPool.class) {
            return new HashSet<>(pools.keySet());
        }
    }

    private static void register(PriorityThreadPool pool) {
        synchronized (PriorityThreadPool.class) {
            pools.put(pool, PRESENT);
        }
    }
    /**
     * Called after each task completes, using the already decremented count.
     */
    private void resetCoreThreadIfNeeded() {
        int currentCoreSize = restrictWorkerSize.get();
        int currentTaskCount = taskCount.get();

        // && binds tighter than ||, so the check runs whenever flushBlock is set, or when the
        // limit is extended and fewer tasks remain than the original size.
        if ( flushBlock.get() || currentCoreSize > originRestrictWorkerSize && currentTaskCount < originRestrictWorkerSize) {
            // An empty pool counts as ratio 1.0; otherwise, with an original size of 4 and 1 task
            // left, (4 - 1) / 1 = 3.0. When flushBlock forced entry with more tasks than the
            // original size, the ratio is negative.
            float computeThreshold = (currentTaskCount == 0) ? 1.0f : ((float) (originRestrictWorkerSize - currentTaskCount)) / currentTaskCount;
            if (computeThreshold >= ThreadPoolManager.getParallelOverThreshold()) {
                // Restores the original limit and clears flushBlock only if no other thread
                // changed the limit since it was read.
                if (restrictWorkerSize.compareAndSet(currentCoreSize, originRestrictWorkerSize)) {
                    // reset flush signal
                    flushBlock.set(false);
                    //metric report
                    ThreadPoolManager.sInstance.resetCoreThreadLog(this);
                }
            }

        }
    }

    @Override
    public void afterExecute(Runnable r, Throwable t) {
        // The count drops before the reset check below, so that check sees this task as finished.
        taskCount.decrementAndGet();
        runningTasks.remove(r);
        super.afterExecute(r, t);
        if (r instanceof PriorityRunnable) {
            PriorityRunnable priorityRunnable = (PriorityRunnable) r;
            priorityRunnable.finishTime = System.currentTimeMillis();
            ThreadPoolManager.sInstance.measureTask(priorityRunnable, name);
        } else if (r instanceof PriorityFutureTask) {
            PriorityFutureTask priorityFutureTask = (PriorityFutureTask) r;
            priorityFutureTask.tracker.finishTime = System.currentTimeMillis();
            ThreadPoolManager.sInstance.measureTask(priorityFutureTask, name);
        }

        // Runs last, after the finished task has been reported.
        resetCoreThreadIfNeeded();

    }

    @Override
    public void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        // Removed again in afterExecute, so getRunningTasks sees only tasks in progress.
        runningTasks.put(r, this);
        if (r instanceof PriorityRunnable) {
            ((PriorityRunnable) r).startTime = System.currentTimeMillis();
        } else if (r instanceof PriorityFutureTask) {
            ((PriorityFutureTask) r).tracker.startTime = System.currentTimeMillis();
        }
    }


    /**
     * Shuts down, then waits in day-long steps until every task ends. The first interrupt switches
     * to shutdownNow, and the thread's interrupt status is restored once waiting stops.
     */
    @Override
    public final void close() {
        if ((ExecutorService) this != ForkJoinPool.commonPool()) {
            if (!isTerminated()) {
                shutdown();
                boolean terminated = false;
                boolean interrupted = false;
                do {
                    try {
                        terminated = awaitTermination(1, TimeUnit.DAYS);
                    } catch (InterruptedException e) {
                        if (!interrupted) {
                            shutdownNow();
                            interrupted = true;
                        }
                    }
                } while (!terminated);

                if (interrupted) Thread.currentThread().interrupt();
            }
        }
    }


    public static class CustomComparator implements Comparator<Runnable> {
        private CustomComparator() {
        }

        @Override
        public int compare(Runnable lhs, Runnable rhs) {
            if (lhs instanceof ITaskPriority && rhs instanceof ITaskPriority) {
                // The queue head is the least element, so a lower priority() value runs first.
                return ((ITaskPriority) lhs).priority() - ((ITaskPriority) rhs).priority();
            }
            // Any task that lacks ITaskPriority ties with every other task, so its place among
            // them is unspecified.
            return 0;
        }
    }

    public int countAllTasks() {
        return taskCount.get();
    }

    public Set<Runnable> getRunningTasks() {
        // Queued and running tasks combined; the HashSet drops any task seen in both.
        Set<Runnable> set = new HashSet<>(getQueue());
        set.addAll(runningTasks.keySet());
        return set;
    }

    public String getWorkPoolName() {
        return name;
    }

}
