/*
 * Holds log calls in a bounded static queue while DynamicSlsConfigManager reports it is not ready,
 * and forwards them to SlsApi once it is. sendLog either sends directly or queues the entry and
 * asks for credentials to be loaded. flushPendingLogs drains the queue, sending entries younger
 * than five minutes and discarding older ones.
 */
package com.renlaro.android.hholove.sls;

import android.os.Bundle;
import android.util.Log;

import com.renlaro.android.sls.module.api.SlsApi;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SLS 日志封装组件
 * 在将日志交给 SlsApi.sendLog 之前，先检查动态密钥是否就绪。
 * 若密钥尚未就绪，则先缓存该条日志，并触发凭证加载。
 */
public class SlsLogger {
    private static final String TAG = "SlsLogger";

    /** 待缓存日志队列上限 */
    private static final int MAX_QUEUE_SIZE = 100;
    /** 缓存日志有效期(ms)：5分钟 */
    private static final long LOG_TTL_MS = 5 * 60 * 1000L;

    private static final ConcurrentLinkedQueue<PendingLog> pendingLogs = new ConcurrentLinkedQueue<>();
    /**
     * Lets one thread drain at a time; a concurrent caller returns at once, and its entries wait
     * for that drain or a later flush.
     */
    private static final AtomicBoolean flushing = new AtomicBoolean(false);

    public static class PendingLog {
        final String arg1;
        final String arg2;
        final String arg3;
        final String arg4;
        final String arg5;
        final Bundle bundle;
        final long timestamp;

        public PendingLog(String arg1, String arg2, String arg3, String arg4, String arg5, Bundle bundle) {
            this.arg1 = arg1;
            this.arg2 = arg2;
            this.arg3 = arg3;
            this.arg4 = arg4;
            this.arg5 = arg5;
            this.bundle = bundle;
            // An entry's age is measured from when it was queued.
            this.timestamp = System.currentTimeMillis();
        }
    }

    /**
     * 入队，队列已满时丢弃最旧的日志
     */
    private static void enqueue(PendingLog log) {
        // With 100 entries queued, the oldest is polled off before the new one is added, so the
        // newest logs survive a long wait for credentials.
        while (pendingLogs.size() >= MAX_QUEUE_SIZE) {
            pendingLogs.poll();
        }
        pendingLogs.offer(log);
        Log.d(TAG, "Log enqueued, queue size: " + pendingLogs.size());
    }

    /**
     * 刷新缓存日志：发送未过期的、丢弃已过期的
     */
    public static void flushPendingLogs() {
        if (!flushing.compareAndSet(false, true)) {
            Log.d(TAG, "flushPendingLogs skipped, already flushing");
            return;
        }
        try {
            long now = System.currentTimeMillis();
            int sent = 0;
            int dropped = 0;
            PendingLog log;
            while ((log = pendingLogs.poll()) != null) {
                // Example: an entry queued at time t is sent if flushed at t+300000 ms but dropped
                // at t+300001 ms.
                if (now - log.timestamp > LOG_TTL_MS) {
                    dropped++;
                    continue;
                }
                SlsApi.get().sendLog(log.arg1, log.arg2, log.arg3, log.arg4, log.arg5, log.bundle);
                sent++;
            }
            Log.i(TAG, "flushPendingLogs done: sent=" + sent + ", expired=" + dropped);
        } finally {
            // Cleared in finally so that an exception from sendLog does not leave flushing stuck
            // at true; entries not yet polled stay queued.
            flushing.set(false);
        }
    }

    /**
     * 发送日志；凭证未就绪时先缓存，就绪后再发送
     */
    public static void sendLog(String arg1, String arg2, String arg3, String arg4, String arg5, Bundle bundle) {
        if (!DynamicSlsConfigManager.getInstance().isReadyForLogging()) {
            enqueue(new PendingLog(arg1, arg2, arg3, arg4, arg5, bundle));
            // Readiness is checked again after queuing; if it became ready in between, the entry
            // is flushed now instead of waiting for a later flush.
            if (DynamicSlsConfigManager.getInstance().isReadyForLogging()) {
                flushPendingLogs();
            } else {
                DynamicSlsConfigManager.getInstance().lazyLoadSlsCredentialsIfNeeded();
            }
            return;
        }
        SlsApi.get().sendLog(arg1, arg2, arg3, arg4, arg5, bundle);
    }
}
