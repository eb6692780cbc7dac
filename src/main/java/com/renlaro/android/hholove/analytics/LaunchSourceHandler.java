/*
 * Classifies what started the app from an Intent's action, data URI and extras, and queues the
 * result as timestamped launch events for later pickup. analyzeIntent is the entry point: it
 * copies the action, URI parts and flattened extras into an options map, asks detectLaunchSource
 * for a source label, and hands both to enqueueEvent. detectLaunchSource checks in a fixed order
 * (deep link, push, other action, shortcut, direct) and returns at the first match, using
 * categorizeLaunchAction and isShortcutLaunch as helpers. Events sit in a concurrent queue shared
 * by producers and consumers, and drainEvents or pollEvent remove them one at a time.
 */
package com.renlaro.android.hholove.analytics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 应用启动来源检测
 */
public class LaunchSourceHandler {
    private static final String TAG = "LaunchSourceHandler";

    // 启动事件数据类
    public static class LaunchEvent {
        // 启动来源类型
        public final String source;

        // 原始选项（如Intent数据、Extras等）
        public final HashMap rawOptions;

        // 事件发生时间戳
        public final long timestamp;

        // 启动类型（cold_start, hot_start等）
        public final String launchType;

        /**
         * The options map is copied with the HashMap copy constructor, so later changes to the
         * caller's map do not show up in the event, though nested values such as an extras map are
         * still shared; the timestamp is taken here, at enqueue time rather than launch time.
         */
        public LaunchEvent(String source, HashMap rawOptions, String launchType) {
            this.source = source;
            this.rawOptions = new HashMap<>(rawOptions);
            this.timestamp = System.currentTimeMillis();
            this.launchType = launchType;
        }

        /**
         * Returns a fresh map under snake_case keys ("source", "raw_options", "timestamp",
         * "launch_type"); raw_options is this event's own map, not a copy.
         */
        public final HashMap toMap() {
            HashMap map = new HashMap<>();
            map.put("source", source);
            map.put("raw_options", rawOptions);
            map.put("timestamp", timestamp);
            map.put("launch_type", launchType);
            return map;
        }
    }

    // 推送相关的键名
    public static final String[] PUSH_KEYS = {
            "from_push",
            "push_id",
            "notification_id",
            "gcm.notification",
            "fcm.notification",
            "google.message_id",
            "google.sent_time"
    };

    // 启动事件队列（线程安全）
    public final ConcurrentLinkedQueue<LaunchEvent> eventQueue = new ConcurrentLinkedQueue<>();

    /**
     * 将Bundle转换为HashMap
     * @param bundle Android Bundle对象
     * @return 转换后的HashMap（非null）
     */
    public static HashMap bundleToMap(@NonNull Bundle bundle) {
        // Null values are skipped, the six listed boxed types are kept as they are, and anything
        // else (nested Bundle, array, Parcelable) is stored as its toString text; if reading a key
        // throws, iteration stops and the keys gathered so far are returned.
        HashMap map = new HashMap<>();
        try {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    if (value instanceof String ||
                            value instanceof Integer ||
                            value instanceof Boolean ||
                            value instanceof Long ||
                            value instanceof Float ||
                            value instanceof Double) {
                        map.put(key, value);
                    } else {
                        map.put(key, value.toString());
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "转换Bundle时出错: " + e.getMessage());
        }
        return map;
    }

    /**
     * 检测启动来源
     * @param action Intent的action（可能为null）
     * @param data Intent的data（可能为null）
     * @param extras Intent的扩展参数（可能为null）
     * @return 启动来源标识
     */
    public static String detectLaunchSource(@Nullable String action, @Nullable Uri data, @Nullable Bundle extras) {
        Log.d(TAG, "=== 检测启动来源详细信息 ===");
        Log.d(TAG, "Action: " + action);
        Log.d(TAG, "Data: " + (data != null ? data.toString() : "null"));
        Log.d(TAG, "Extras: " + (extras != null ? extras.toString() : "null"));

        // 1. 检查深链接（最高优先级）
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            Log.i(TAG, "✅ 检测到深链接启动: " + data.toString());
            return "deeplink";
        }

        // 2. 处理深链接但data为null的情况
        if (Intent.ACTION_VIEW.equals(action) && data == null) {
            // Only logs; a VIEW intent without data falls through, and unless push keys are found
            // it reaches step 4 and is classified as "unknown", because VIEW is not a case in
            // categorizeLaunchAction.
            Log.w(TAG, "⚠️ ACTION_VIEW但data为null");
        }

        // 3. 检查推送通知（基于关键字匹配）
        if (extras != null) {
            // 检查特定的推送相关键
            for (String pushKey : PUSH_KEYS) {
                // Exact key names come first; e.g. an extras key "google.message_id" returns
                // "push" here before the substring scan runs.
                if (extras.containsKey(pushKey)) {
                    Log.d(TAG, "发现推送相关键: " + pushKey);
                    Log.i(TAG, "✅ 检测到推送启动");
                    return "push";
                }
            }

            // 检查包含特定关键字的键
            for (String key : extras.keySet()) {
                // The substring match is case-insensitive, so a key such as "MyPushToken" becomes
                // "mypushtoken", contains "push" and counts as a push launch; a key like
                // "notification_channel" also matches.
                String lowerKey = key.toLowerCase();
                if (lowerKey.contains("push") ||
                        lowerKey.contains("notification") ||
                        lowerKey.contains("fcm") ||
                        lowerKey.contains("gcm")) {
                    Log.d(TAG, "发现推送相关键: " + key);
                    Log.i(TAG, "✅ 检测到推送启动");
                    return "push";
                }
            }
        }

        // 4. 检查特殊启动方式（action为null或MAIN时跳过）
        if (action != null && !Intent.ACTION_MAIN.equals(action)) {
            String launchSource = categorizeLaunchAction(action);
            Log.i(TAG, "✅ 检测到特殊启动: " + action + " -> " + launchSource);
            return launchSource;
        }

        // 5. 检查快捷方式启动
        if (isShortcutLaunch(action, extras)) {
            Log.i(TAG, "✅ 检测到快捷方式启动");
            return "shortcut";
        }

        // 6. 默认为直接启动
        Log.i(TAG, "📱 检测到直接启动 (action=" + action + ")");
        return "direct";
    }

    /**
     * 分类启动Action
     * @param action Intent的action
     * @return 启动类型标识
     */
    private static String categorizeLaunchAction(String action) {
        // The caller guarantees action is non-null, since a switch on a null String throws
        // NullPointerException; the VIEW action is not a case here and falls to "unknown".
        switch (action) {
            // 广播启动类（系统相关）
            case Intent.ACTION_BOOT_COMPLETED:
            case Intent.ACTION_MY_PACKAGE_REPLACED:
            case Intent.ACTION_PACKAGE_REPLACED:
            case Intent.ACTION_MEDIA_MOUNTED:
            case "com.htc.intent.action.QUICKBOOT_POWERON":
            case "android.intent.action.QUICKBOOT_POWERON":
                return "system";

            // 分享发送类
            case Intent.ACTION_SEND:
            case Intent.ACTION_SEND_MULTIPLE:
                return "share";

            // 文件操作类
            case Intent.ACTION_EDIT:
            case Intent.ACTION_PICK:
            case Intent.ACTION_GET_CONTENT:
            case Intent.ACTION_OPEN_DOCUMENT:
            case Intent.ACTION_CREATE_DOCUMENT:
                return "other";

            default:
                Log.w(TAG, "未识别的Action: " + action);
                return "unknown";
        }
    }

    /**
     * 检查是否为快捷方式启动
     * @param action Intent的action（可能为null）
     * @param extras Intent的扩展参数（可能为null）
     * @return 是否为快捷方式启动
     */
    private static boolean isShortcutLaunch(@Nullable String action, @Nullable Bundle extras) {
        // Presence of the key alone decides, whatever its value; the action parameter plays no
        // part in the result.
        if (extras != null) {
            // 检查快捷方式相关的扩展参数
            return extras.containsKey("shortcut_id") ||
                    extras.containsKey(Intent.EXTRA_SHORTCUT_ID) ||
                    extras.containsKey(Intent.EXTRA_SHORTCUT_NAME);
        }
        return false;
    }

    /**
     * 分析Intent并生成启动来源
     * @param intent 启动Intent（可能为null）
     * @param isColdStart 是否为冷启动
     */
    public final void analyzeIntent(@Nullable Intent intent, boolean isColdStart) {
        // A null intent still produces exactly one "direct" event with empty options, so consumers
        // can rely on one event per call.
        String launchType = isColdStart ? "cold_start" : "hot_start";

        if (intent == null) {
            Log.d(TAG, "Intent为null，添加默认启动事件: direct");
            enqueueEvent("direct", new HashMap<>(), launchType);
            return;
        }

        try {
            Log.d(TAG, "=== 开始分析Intent (" + launchType + ") ===");
            Log.d(TAG, "Intent toString: " + intent.toString());
            Log.d(TAG, "Intent action: " + intent.getAction());
            Log.d(TAG, "Intent data: " + intent.getData());
            Log.d(TAG, "Intent flags: " + Integer.toHexString(intent.getFlags()));

            String action = intent.getAction();
            Uri data = intent.getData();
            Bundle extras = intent.getExtras();

            // 构建Intent信息Map
            HashMap intentInfo = new HashMap<>();

            if (action != null) {
                intentInfo.put("action", action);
                Log.d(TAG, "添加action到intentInfo: " + action);
            }

            if (data != null) {
                intentInfo.put("data", data.toString());
                // Scheme, host and path may be null for opaque or partial URIs and are stored as
                // null entries in that case.
                intentInfo.put("scheme", data.getScheme());
                intentInfo.put("host", data.getHost());
                intentInfo.put("path", data.getPath());
                Log.d(TAG, "添加data到intentInfo: " + data.toString() +
                        " (scheme: " + data.getScheme() + ", host: " + data.getHost() + ")");
            }


            if (extras != null) {
                // Extras are flattened with bundleToMap, so the options map holds only plain
                // values and strings under the "extras" key.
                intentInfo.put("extras", bundleToMap(extras));
                Log.d(TAG, "添加extras到intentInfo，键数量: " + extras.size());
            }

            // 检测启动来源
            String launchSource = detectLaunchSource(action, data, extras);
            enqueueEvent(launchSource, intentInfo, launchType);

            Log.i(TAG, "=== Intent分析完成 ===");
            Log.i(TAG, "最终检测来源: " + launchSource);
            Log.i(TAG, "原始选项数量: " + intentInfo.size());

        } catch (Exception e) {
            Log.e(TAG, "分析Intent时出错: " + e.getMessage(), e);
            // On any exception the partly built map is discarded and a "direct" event with empty
            // options is queued, so a failed analysis still enqueues one event.
            enqueueEvent("direct", new HashMap<>(), launchType);
        }
    }

    /**
     * 将启动事件添加到队列
     * @param source 启动来源类型
     * @param rawOptions 原始选项数据
     * @param launchType 启动类型（cold_start, hot_start等）
     */
    public final void enqueueEvent(@NonNull String source, @NonNull HashMap rawOptions, @NonNull String launchType) {
        LaunchEvent event = new LaunchEvent(source, rawOptions, launchType);
        eventQueue.offer(event);

        Log.i(TAG, "✅ 添加启动事件到队列: " + source + " (" + launchType + "), " +
                "队列大小: " + eventQueue.size());
    }

    /**
     * 批量获取所有事件并清空队列
     * 线程安全
     * @return 所有事件的List（可能为空）
     */
    public final ArrayList<LaunchEvent> drainEvents() {
        ArrayList<LaunchEvent> events = new ArrayList<>();
        LaunchEvent event;

        // Each event is removed by its own poll; events offered by another thread while this loop
        // runs may end up in this batch or stay for the next drain.
        while ((event = eventQueue.poll()) != null) {
            events.add(event);
        }

        Log.i(TAG, "🔄 批量获取启动事件: " + events.size() + " 个事件");
        return events;
    }

    /**
     * 从队列中获取一个事件
     * 线程安全
     * @return 启动事件，如果队列为空则返回null
     */
    public final LaunchEvent pollEvent() {
        // Returns null when the queue is empty, so callers must check the result before use.
        LaunchEvent event = eventQueue.poll();
        if (event != null) {
            Log.i(TAG, "🔄 从队列获取启动事件: " + event.source + " (" + event.launchType + "), " +
                    "剩余队列大小: " + eventQueue.size());
        } else {
            Log.d(TAG, "队列为空，无启动事件");
        }
        return event;
    }
}
