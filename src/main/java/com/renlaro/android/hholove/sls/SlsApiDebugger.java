/*
 * Logs reflection details of the SlsApi singleton for diagnosis; DynamicSlsConfigManager calls all
 * three public methods, in order, before a forced credential fetch. debugSlsApi prints declared
 * methods and field values and flags names that hint at callbacks, logging or producers.
 * enableSlsApiDebugLogging invokes any matching no-argument debug method and then
 * setDebugMode(true). trySetupCallback finds fields whose values are Producer or Client classes
 * and lists their callback-like methods. Each method catches its own exceptions and returns
 * quietly when SlsApi.get() is null, so a failure here does not stop the fetch.
 */
package com.renlaro.android.hholove.sls;

import android.util.Log;

import com.renlaro.android.sls.module.api.SlsApi;

/**
 * SLS API调试工具类
 * 用于探索SlsApi中可用的方法和字段
 */
public class SlsApiDebugger {
    
    private static final String TAG = "SlsApiDebugger";
    
    /**
     * 调试SlsApi类，列出所有可用的方法和字段
     */
    public static void debugSlsApi() {
        try {
            SlsApi slsApi = SlsApi.get();
            if (slsApi == null) {
                Log.e(TAG, "SlsApi实例为null");
                return;
            }
            
            Class<?> slsApiClass = slsApi.getClass();
            Log.i(TAG, "=== SlsApi调试信息 ===");
            Log.i(TAG, "类名: " + slsApiClass.getName());
            
            // 列出所有方法
            Log.i(TAG, "=== 可用方法 ===");
            java.lang.reflect.Method[] methods = slsApiClass.getDeclaredMethods();
            for (java.lang.reflect.Method method : methods) {
                Log.i(TAG, "方法: " + method.getName() + 
                     "(" + java.util.Arrays.toString(method.getParameterTypes()) + ") -> " +
                     method.getReturnType());
            }
            
            // 列出所有字段
            Log.i(TAG, "=== 可用字段 ===");
            java.lang.reflect.Field[] fields = slsApiClass.getDeclaredFields();
            for (java.lang.reflect.Field field : fields) {
                // setAccessible lets private fields be read; a field that still can't be read is
                // logged and skipped without ending the listing.
                field.setAccessible(true);
                try {
                    Object value = field.get(slsApi);
                    // The value is printed through its toString, so whatever those fields hold
                    // ends up in the log.
                    Log.i(TAG, "字段: " + field.getName() + " = " + value + 
                         " (类型: " + field.getType() + ")");
                } catch (Exception e) {
                    Log.w(TAG, "无法访问字段: " + field.getName());
                }
            }
            
            // 尝试查找可能的callback相关方法
            Log.i(TAG, "=== 查找Callback相关方法 ===");
            // Reuses the declared-method array, so inherited methods are not checked; lowercasing
            // makes the match case-insensitive.
            for (java.lang.reflect.Method method : methods) {
                String methodName = method.getName().toLowerCase();
                if (methodName.contains("callback") || methodName.contains("listener") || 
                    methodName.contains("debug") || methodName.contains("log")) {
                    Log.i(TAG, "发现相关方法: " + method.getName());
                }
            }
            
            // 尝试查找LogProducer相关字段
            Log.i(TAG, "=== 查找LogProducer相关字段 ===");
            for (java.lang.reflect.Field field : fields) {
                String fieldName = field.getName().toLowerCase();
                String fieldType = field.getType().getSimpleName().toLowerCase();
                if (fieldName.contains("producer") || fieldName.contains("client") || 
                    fieldType.contains("producer") || fieldType.contains("client")) {
                    Log.i(TAG, "发现相关字段: " + field.getName() + 
                         " (类型: " + field.getType() + ")");
                }
            }
            
        } catch (Exception e) {
            Log.e(TAG, "调试SlsApi时出错: " + e.getMessage(), e);
        }
    }
    
    /**
     * 尝试启用SLS SDK的调试日志
     */
    public static void enableSlsApiDebugLogging() {
        try {
            SlsApi slsApi = SlsApi.get();
            if (slsApi == null) {
                Log.e(TAG, "SlsApi实例为null，无法启用调试日志");
                return;
            }
            
            Class<?> slsApiClass = slsApi.getClass();
            
            // 尝试查找并调用可能的调试方法
            String[] debugMethodNames = {"enableDebugLog", "setDebugMode", "enableLogging", "setLogLevel"};
            
            // Each name is tried as a public no-argument method, and missing ones are skipped. An
            // exception thrown by an invoked method reaches the outer catch, which skips the
            // remaining names and the setDebugMode(boolean) attempt.
            for (String methodName : debugMethodNames) {
                try {
                    java.lang.reflect.Method method = slsApiClass.getMethod(methodName);
                    method.invoke(slsApi);
                    Log.i(TAG, "成功调用调试方法: " + methodName);
                } catch (NoSuchMethodException e) {
                    // 继续尝试其他方法
                }
            }
            
            // 尝试常见的调试方法
            try {
                // A separate lookup is needed because getMethod matches on parameter types, so the
                // boolean overload is a different method from the no-argument one tried above.
                java.lang.reflect.Method setDebug = slsApiClass.getMethod("setDebugMode", boolean.class);
                setDebug.invoke(slsApi, true);
                Log.i(TAG, "成功启用调试模式");
            } catch (NoSuchMethodException e) {
                // 忽略
            }
            
        } catch (Exception e) {
            Log.e(TAG, "启用SlsApi调试日志时出错: " + e.getMessage(), e);
        }
    }
    
    /**
     * 查找SlsApi中的Producer/Client字段并列出其回调相关方法
     */
    public static void trySetupCallback() {
        try {
            SlsApi slsApi = SlsApi.get();
            if (slsApi == null) {
                Log.e(TAG, "SlsApi实例为null");
                return;
            }
            
            // 查找LogProducerClient字段
            Class<?> slsApiClass = slsApi.getClass();
            java.lang.reflect.Field[] fields = slsApiClass.getDeclaredFields();
            
            // Checks the runtime class of each non-null value rather than the declared type, so a
            // field declared as Object can still match. A failing field.get ends the loop through
            // the outer catch.
            for (java.lang.reflect.Field field : fields) {
                field.setAccessible(true);
                Object fieldValue = field.get(slsApi);
                
                if (fieldValue != null) {
                    String className = fieldValue.getClass().getSimpleName();
                    if (className.contains("Producer") || className.contains("Client")) {
                        Log.i(TAG, "找到可能的Producer/Client字段: " + 
                             field.getName() + " -> " + className);
                        
                        // 列出这个producer的回调相关方法
                        trySetCallbackForClient(fieldValue);
                    }
                }
            }
            
        } catch (Exception e) {
            Log.e(TAG, "设置回调时出错: " + e.getMessage(), e);
        }
    }
    
    /**
     * Lists declared methods whose lowercased names contain callback or listener; it invokes none
     * of them.
     */
    private static void trySetCallbackForClient(Object client) {
        try {
            Class<?> clientClass = client.getClass();
            Log.i(TAG, "尝试为客户端设置回调: " + clientClass.getName());
            
            // 查找可能的setCallback方法
            java.lang.reflect.Method[] methods = clientClass.getDeclaredMethods();
            for (java.lang.reflect.Method method : methods) {
                String methodName = method.getName().toLowerCase();
                if (methodName.contains("callback") || methodName.contains("listener")) {
                    Log.i(TAG, "发现回调相关方法: " + method.getName());
                }
            }
            
        } catch (Exception e) {
            Log.e(TAG, "为客户端设置回调时出错: " + e.getMessage(), e);
        }
    }
}
