/*
 * Keeps SLS logging supplied with temporary STS credentials. requestCredentials uses stateLock to
 * refuse overlapping fetches and then starts a worker thread. In doRequestCredentials, the
 * SlsStsService callback either clears the in-flight flag on error or passes the credentials to
 * handleCredentialsSuccess. handleCredentialsSuccess writes them into the SDK's config object by
 * reflection, marks them active and schedules a refresh five minutes before expiry. That refresh
 * comes back through onScheduledRefresh as a forced request. isReadyForLogging and
 * checkAndRefreshIfNeeded read the volatile state without locking and start a fetch when
 * credentials are missing or expired. The public static bridges expose the private steps to other
 * classes.
 */
package com.renlaro.android.hholove.sls;

import android.util.Log;

import androidx.annotation.NonNull;

import com.renlaro.android.hholove.bridge.TaskRunnable;
import com.renlaro.android.hholove.impl.flutter.NamedThreadFactory;
import com.renlaro.android.hholove.sls.SlsStsService.SlsCredentials;
import com.renlaro.android.sls.module.api.SlsApi;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 动态SLS配置管理器 - 基于STS临时凭证的自动续期策略
 */
public class DynamicSlsConfigManager {
    
    private static final String TAG = "DynamicSlsConfigManager";
    
    /**
     * Refresh is scheduled this far (300,000 ms, five minutes) before the credentials' expiration
     * time.
     */
    private static final long REFRESH_BUFFER_MS = 5 * 60 * 1000L;
    /**
     * Lower bound on the scheduled delay: credentials already inside the buffer, or past expiry,
     * are refreshed after one second instead of with a zero or negative delay.
     */
    private static final long MIN_REFRESH_DELAY_MS = 1000L;
    
    /**
     * Runs the timed refresh on one thread; at most one task is pending, because
     * scheduleCredentialRefreshLocked cancels the previous one before scheduling.
     */
    private final ScheduledExecutorService refreshExecutor;
    private final SlsStsService stsService;
    /**
     * Guards the check-then-set of isRequestingCredentials and the joint updates of
     * activeCredentials, isInitialized and refreshFuture.
     */
    private final Object stateLock = new Object();
    
    /**
     * The pending timed refresh; it is read and written only while stateLock is held.
     */
    private ScheduledFuture<?> refreshFuture;
    private volatile SlsCredentials activeCredentials;
    private volatile boolean isInitialized = false;
    /**
     * True from the moment a fetch is started until its success or error callback runs, so a
     * second concurrent fetch is refused.
     */
    private volatile boolean isRequestingCredentials = false;
    
    private static volatile DynamicSlsConfigManager instance;
    private static final Object lock = new Object();
    
    private DynamicSlsConfigManager() {
        this.refreshExecutor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(3));
        this.stsService = SlsStsService.getInstance();
    }
    
    /**
     * Double-checked locking: the volatile instance lets the unlocked first check see a fully
     * built object, and the second check inside the lock stops two threads from each constructing
     * one.
     */
    public static DynamicSlsConfigManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DynamicSlsConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * These static bridges take the manager explicitly, so other classes can run the scheduled
     * refresh, the fetch and the callback steps that are private here.
     */
    public static void runScheduledRefresh(@NonNull DynamicSlsConfigManager owner) {
        owner.onScheduledRefresh();
    }

    public static Thread newRefreshThread(@NonNull Runnable runnable) {
        return createRefreshThread(runnable);
    }

    public static void startCredentialRequest(@NonNull DynamicSlsConfigManager owner, boolean force,
            @NonNull String callbackReason) {
        owner.doRequestCredentials(force, callbackReason);
    }

    /**
     * Callers synchronize on this object when clearing the flag, as onError does, so the change is
     * ordered with the check-and-set in requestCredentials.
     */
    public static Object getStateLock(@NonNull DynamicSlsConfigManager owner) {
        return owner.stateLock;
    }

    public static void clearRequestingFlag(@NonNull DynamicSlsConfigManager owner) {
        owner.isRequestingCredentials = false;
    }

    public static void onCredentialsReceived(@NonNull DynamicSlsConfigManager owner,
            @NonNull String callbackReason, @NonNull SlsCredentials credentials) {
        owner.handleCredentialsSuccess(callbackReason, credentials);
    }
    
    /**
     * 初始化动态SLS配置（预加载）
     */
    public void initialize() {
        requestCredentials("预加载", false, true);
    }
    
    /**
     * 延迟初始化：仅在确实需要时才获取新凭证
     */
    public void lazyLoadSlsCredentialsIfNeeded() {
        requestCredentials("懒加载", false, false);
    }

    /**
     * Starts a fetch unless one is already in flight or, when not forced, the active credentials
     * are still valid. A forced call first drops the timer, the service cache and the active
     * credentials, so isReadyForLogging returns false until new ones are applied. The lock is
     * released before the thread starts, so the network work never holds stateLock.
     */
    private void requestCredentials(
            @NonNull String callbackReason,
            boolean forceRefresh,
            boolean syncLifecycleState
    ) {
        synchronized (stateLock) {
            if (isRequestingCredentials) {
                Log.d(TAG, callbackReason + "SLS凭证跳过：已有请求进行中");
                return;
            }

            // Once credentials have been applied and are unexpired, preload and lazy calls stop
            // here; forced calls skip this test.
            if (!forceRefresh && isInitialized && activeCredentials != null && !activeCredentials.isExpired()) {
                Log.d(TAG, callbackReason + "SLS凭证跳过：当前凭证仍有效");
                return;
            }

            // Set before leaving the lock, so a second caller that arrives before the worker
            // thread starts is refused at the check above.
            isRequestingCredentials = true;
            if (forceRefresh) {
                cancelScheduledRefreshLocked();
                stsService.clearCache();
                activeCredentials = null;
                isInitialized = false;
            }
        }

        Log.i(TAG, "开始" + callbackReason + "SLS凭证");
        Thread workerThread = new Thread(
                new TaskRunnable(this, 2, callbackReason, forceRefresh), "SLS-STS-" + callbackReason);
        workerThread.start();
    }

    /**
     * Runs on the worker thread; forced fetches first dump SlsApi details to the log. On success
     * the callback hands off to handleCredentialsSuccess. On error it only clears the in-flight
     * flag and schedules no timer, so a retry waits for a later caller.
     */
    private void doRequestCredentials(boolean forceRefresh, @NonNull String callbackReason) {
        if (forceRefresh) {
            SlsApiDebugger.debugSlsApi();
            SlsApiDebugger.enableSlsApiDebugLogging();
            SlsApiDebugger.trySetupCallback();
        }

        stsService.getSlsCredentials(new SlsStsService.CredentialsCallback() {
            @Override
            public void onSuccess(SlsCredentials credentials) {
                onCredentialsReceived(DynamicSlsConfigManager.this, callbackReason, credentials);
            }

            @Override
            public void onError(String error) {
                synchronized (getStateLock(DynamicSlsConfigManager.this)) {
                    clearRequestingFlag(DynamicSlsConfigManager.this);
                }
                Log.w(TAG, callbackReason + "SLS凭证失败，将等待下次日志上报重试: " + error);
            }
        });
    }
    
    /**
     * 检查当前凭证状态并在必要时刷新
     */
    public void checkAndRefreshIfNeeded() {
        // Before any successful apply, this delegates to the non-forced preload path.
        if (!isInitialized) {
            Log.d(TAG, "SLS配置未初始化，开始初始化");
            initialize();
            return;
        }
        
        SlsCredentials creds = activeCredentials;
        // The request is forced, so the service cache is also cleared before the fetch.
        if (creds == null || creds.isExpired()) {
            Log.i(TAG, "SLS当前凭证为空或即将过期，开始刷新");
            requestCredentials("检查刷新", true, false);
        }
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * 发送日志前的最终就绪检查：
     * - 已初始化且当前动态凭证未过期时，允许直接发送
     * - 否则返回 false，并在这里立即补一次刷新流程
     */
    public boolean isReadyForLogging() {
        // Returns false and starts a fetch whenever credentials are missing or expired; after a
        // later success, handleCredentialsSuccess calls SlsLogger.flushPendingLogs.
        if (!isInitialized) {
            lazyLoadSlsCredentialsIfNeeded();
            return false;
        }

        SlsCredentials creds = activeCredentials;
        if (creds != null && !creds.isExpired()) {
            return true;
        }

        Log.i(TAG, "SLS日志发送前发现凭证为空或即将过期，转入刷新流程");
        requestCredentials("日志发送前刷新", true, false);
        return false;
    }
    
    /**
     * 强制刷新配置
     */
    public void refreshConfiguration() {
        requestCredentials("强制刷新", true, false);
    }
    
    /**
     * 到达刷新窗口时的定时回调
     */
    private void onScheduledRefresh() {
        // Cleared because this future has already run, so the forced refresh below does not try to
        // cancel it.
        synchronized (stateLock) {
            refreshFuture = null;
        }
        Log.i(TAG, "SLS凭证到达刷新窗口，开始主动刷新");
        refreshConfiguration();
    }

    /**
     * Must be called with stateLock held. Example: an expiration at now + 3,600,000 ms gives a
     * delay of 3,300,000 ms.
     */
    private void scheduleCredentialRefreshLocked(@NonNull SlsCredentials credentials) {
        long refreshDelayMs = calculateRefreshDelayMs(credentials);
        cancelScheduledRefreshLocked();
        refreshFuture = refreshExecutor.schedule(
                new DeferredTask(this, 1),
                refreshDelayMs,
                TimeUnit.MILLISECONDS
        );
        Log.i(TAG, "SLS凭证刷新已调度: " + refreshDelayMs + "ms 后刷新");
    }

    private void cancelScheduledRefreshLocked() {
        if (refreshFuture != null) {
            // Passing false lets a refresh that is already running finish instead of interrupting
            // it.
            refreshFuture.cancel(false);
            refreshFuture = null;
        }
    }

    /**
     * The delay is measured against the device clock from System.currentTimeMillis.
     */
    public static long calculateRefreshDelayMs(@NonNull SlsCredentials credentials) {
        return calculateRefreshDelayMs(credentials.getExpiration().getTime(), System.currentTimeMillis());
    }

    /**
     * Example: expiresAt 1,000,000 and now 500,000 give 700,000 − 500,000 = 200,000 ms. With
     * expiresAt 600,000, 300,000 − 500,000 is negative, so 1,000 ms is returned.
     */
    public static long calculateRefreshDelayMs(long expiresAtMs, long nowMs) {
        long safeRefreshAt = expiresAtMs - REFRESH_BUFFER_MS;
        return Math.max(safeRefreshAt - nowMs, MIN_REFRESH_DELAY_MS);
    }

    /**
     * Writes to the SDK outside the lock, then updates state inside it. On success the credentials
     * become active and the next refresh is scheduled. On failure the state is reset and no timer
     * remains, so the next isReadyForLogging or checkAndRefreshIfNeeded call starts over.
     */
    private void handleCredentialsSuccess(@NonNull String callbackReason, @NonNull SlsCredentials credentials) {
        boolean applySuccess = configureSlsSdk(credentials);

        synchronized (stateLock) {
            isRequestingCredentials = false;
            if (applySuccess) {
                activeCredentials = credentials;
                isInitialized = true;
                scheduleCredentialRefreshLocked(credentials);
            } else {
                activeCredentials = null;
                isInitialized = false;
                cancelScheduledRefreshLocked();
            }
        }

        if (applySuccess) {
            Log.i(TAG, callbackReason + "SLS凭证成功");
            // Called after stateLock is released, once isInitialized is already true.
            SlsLogger.flushPendingLogs();
            return;
        }

        Log.w(TAG, callbackReason + "：凭证写入SDK失败，isInitialized 保持 false");
    }
    
    /**
     * 配置SLS SDK
     */
    private boolean configureSlsSdk(@NonNull SlsCredentials credentials) {
        // Returns true both when the token was injected and when no injection route was found,
        // after logging SlsApi's declared methods. Only a null SlsApi or an exception returns
        // false, which keeps isInitialized false.
        try {
            SlsApi slsApi = SlsApi.get();
            if (slsApi == null) {
                Log.e(TAG, "SlsApi实例为null，无法配置");
                return false;
            }
            
            Log.d(TAG, "尝试配置SLS SDK，project: " + credentials.getProject());
            
            boolean success = tryResetSecurityToken(slsApi, credentials);
            if (success) {
                Log.i(TAG, "SLS SDK凭证更新成功");
                return true;
            } else {
                Log.w(TAG, "未能找到LogProducerConfig或resetSecurityToken方法，STS凭证未注入SDK");
                Log.w(TAG, "SlsApi类: " + slsApi.getClass().getName());
                
                java.lang.reflect.Method[] methods = slsApi.getClass().getDeclaredMethods();
                Log.d(TAG, "SlsApi可用方法:");
                for (java.lang.reflect.Method method : methods) {
                    Log.d(TAG, "  - " + method.getName() + "(" + 
                          java.util.Arrays.toString(method.getParameterTypes()) + ")");
                }
                
                Log.w(TAG, "降级为SDK默认配置直发，日志上报可能受限但不会全部丢失");
                return true;
            }
            
        } catch (Exception e) {
            Log.e(TAG, "配置SLS SDK时出错: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 尝试调用resetSecurityToken方法
     */
    private boolean tryResetSecurityToken(@NonNull SlsApi slsApi, @NonNull SlsCredentials credentials) {
        // Tries resetSecurityToken(id, secret, token) on the config object first. It falls back to
        // setAccessKeyId and setAccessKeySecret, which leave the security token unset. Returns
        // false when no config is found, when neither method set exists, or when an invocation
        // throws.
        try {
            Object logProducerConfig = getLogProducerConfig(slsApi);
            
            if (logProducerConfig == null) {
                Log.w(TAG, "无法获取LogProducerConfig实例");
                return false;
            }
            
            Class<?> configClass = logProducerConfig.getClass();
            Log.d(TAG, "找到LogProducerConfig类: " + configClass.getName());
            
            try {
                java.lang.reflect.Method resetMethod = configClass.getMethod(
                    "resetSecurityToken", String.class, String.class, String.class);
                resetMethod.invoke(logProducerConfig, 
                    credentials.getAccessKeyId(),
                    credentials.getAccessKeySecret(), 
                    credentials.getSecurityToken());
                
                Log.i(TAG, "通过resetSecurityToken方法更新SLS凭证成功");
                return true;
                
            } catch (NoSuchMethodException e) {
                Log.w(TAG, "未找到resetSecurityToken方法");
                
                try {
                    java.lang.reflect.Method setAccessKeyIdMethod = 
                        configClass.getMethod("setAccessKeyId", String.class);
                    java.lang.reflect.Method setAccessKeySecretMethod = 
                        configClass.getMethod("setAccessKeySecret", String.class);
                    
                    setAccessKeyIdMethod.invoke(logProducerConfig, credentials.getAccessKeyId());
                    setAccessKeySecretMethod.invoke(logProducerConfig, credentials.getAccessKeySecret());
                    
                    Log.i(TAG, "通过setAccessKeyId/setAccessKeySecret方法更新SLS凭证成功");
                    return true;
                    
                } catch (NoSuchMethodException ex) {
                    Log.w(TAG, "未找到setAccessKeyId/setAccessKeySecret方法");
                    return false;
                }
            }
            
        } catch (Exception e) {
            Log.e(TAG, "调用resetSecurityToken时出错: " + e.getMessage(), e);
        }
        
        return false;
    }
    
    /**
     * 获取LogProducerConfig实例
     */
    private Object getLogProducerConfig(@NonNull SlsApi slsApi) {
        // Searches in order: getConfig on the mLogProducerClient value; that client's declared
        // fields whose names contain "config"; SlsApi.getConfig; and an SlsApi field named config.
        // The first non-null result wins. Missing members are skipped, but any other reflection
        // exception ends the whole search with null.
        try {
            Class<?> slsApiClass = slsApi.getClass();
            
            try {
                java.lang.reflect.Field producerField = slsApiClass.getDeclaredField("mLogProducerClient");
                producerField.setAccessible(true);
                Object producer = producerField.get(slsApi);
                
                if (producer != null) {
                    Log.d(TAG, "获取到LogProducerClient: " + producer.getClass().getName());
                    Class<?> producerClass = producer.getClass();
                    
                    // 列出所有字段
                    java.lang.reflect.Field[] producerFields = producerClass.getDeclaredFields();
                    Log.d(TAG, "LogProducerClient字段:");
                    for (java.lang.reflect.Field field : producerFields) {
                        Log.d(TAG, "  - " + field.getName() + " (" + field.getType().getSimpleName() + ")");
                    }
                    
                    try {
                        // getMethod finds only public methods, inherited ones included, whereas
                        // getDeclaredField used for the fields finds private ones.
                        java.lang.reflect.Method getConfigMethod = producerClass.getMethod("getConfig");
                        Object config = getConfigMethod.invoke(producer);
                        if (config != null) {
                            Log.d(TAG, "通过LogProducerClient.getConfig获取到配置实例: " + 
                                  config.getClass().getName());
                            return config;
                        }
                    } catch (NoSuchMethodException e) {
                        // ignore
                    }
                    
                    for (java.lang.reflect.Field field : producerFields) {
                        // Case-insensitive substring match over declared fields only, so a field
                        // named mConfig would qualify but an inherited one would not.
                        if (field.getName().toLowerCase().contains("config")) {
                            field.setAccessible(true);
                            Object config = field.get(producer);
                            if (config != null) {
                                Log.d(TAG, "通过LogProducerClient字段 " + field.getName() + 
                                      " 获取到配置实例: " + config.getClass().getName());
                                return config;
                            }
                        }
                    }
                }
            } catch (NoSuchFieldException e) {
                Log.w(TAG, "未找到mLogProducerClient字段");
            }
            
            try {
                java.lang.reflect.Method getConfigMethod = slsApiClass.getMethod("getConfig");
                Object config = getConfigMethod.invoke(slsApi);
                if (config != null) {
                    Log.d(TAG, "通过SlsApi.getConfig方法获取到配置实例");
                    return config;
                }
            } catch (NoSuchMethodException e) {
                // ignore
            }
            
            try {
                java.lang.reflect.Field configField = slsApiClass.getDeclaredField("config");
                configField.setAccessible(true);
                Object config = configField.get(slsApi);
                if (config != null) {
                    Log.d(TAG, "通过SlsApi.config字段获取到配置实例");
                    return config;
                }
            } catch (NoSuchFieldException e) {
                // ignore
            }
            
        } catch (Exception e) {
            Log.e(TAG, "获取LogProducerConfig时出错: " + e.getMessage(), e);
        }
        
        return null;
    }
    
    /**
     * A daemon thread, so a pending refresh does not keep the process alive.
     */
    private static Thread createRefreshThread(@NonNull Runnable runnable) {
        Thread thread = new Thread(runnable, "SLS-STS-Refresh");
        thread.setDaemon(true);
        return thread;
    }
}
