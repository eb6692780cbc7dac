/*
 * Tracks per-device video frame statistics and forwards P2P playback state changes to Flutter
 * through an event channel. recordFrame and recordEmit update a NativeFrameStats entry that is
 * created the first time a device appears. buildStatsJson reads the same entry to report frame
 * rates and gaps, and every read or write of an entry holds that entry's monitor. State events are
 * logged and then posted to the UI thread, while onListen and onCancel set and clear the sink
 * those events use.
 */
package com.renlaro.android.hholove.impl.flutter;

import com.blankj.utilcode.util.ThreadUtils;
import com.elvishew.xlog.XLog;
import com.renlaro.android.hholove.impl.P2PState;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayDeque;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HHOP2PChangeStreamHandler implements EventChannel.StreamHandler {

    public static HHOP2PChangeStreamHandler instance;
    public volatile EventChannel.EventSink eventSink;
    /**
     * Keyed by device ID; an entry is added on the first recordFrame or recordEmit for a device
     * and is shared by later calls.
     */
    public final ConcurrentHashMap<String, NativeFrameStats> statsByDevice = new ConcurrentHashMap<>();

    public static HHOP2PChangeStreamHandler getInstance() {
        if (instance == null) {
            instance = new HHOP2PChangeStreamHandler();
        }
        return instance;
    }

    /**
     * 增加绘制最终收到的callback帧数量
     *
     * @param timestampMs 时间戳
     * @param devId       设备ID
     */
    public void recordFrame(long timestampMs, String devId) {
        if (devId == null) {
            return;
        }
        NativeFrameStats stats = statsByDevice.get(devId);
        // Two threads can both see null here; putIfAbsent lets only one new entry win, and the
        // other thread adopts the winner's object so counts are never split between two instances.
        if (stats == null) {
            NativeFrameStats newStats = new NativeFrameStats();
            NativeFrameStats existingStats = statsByDevice.putIfAbsent(devId, newStats);
            stats = existingStats != null ? existingStats : newStats;
        }
        synchronized (stats) {
            stats.callbackCount++;
            stats.lastFrameTimeMs = timestampMs;
            // Eviction only trims from the front of the deque, so the window stays correct only
            // while timestamps arrive in non-decreasing order; here the window is measured against
            // this frame's time, not the clock.
            stats.timestamps.addLast(timestampMs);
            stats.evictExpired(timestampMs);
        }
    }

    /**
     * 增加真正达到flutter端的帧数
     *
     * @param devId 设备编号
     */
    public void recordEmit(String devId) {
        if (devId == null) {
            return;
        }
        NativeFrameStats stats = statsByDevice.get(devId);
        if (stats == null) {
            NativeFrameStats newStats = new NativeFrameStats();
            NativeFrameStats existingStats = statsByDevice.putIfAbsent(devId, newStats);
            stats = existingStats != null ? existingStats : newStats;
        }
        synchronized (stats) {
            // Emits do not enter the timestamp window, so they change emitCount but not the fps or
            // gap figures.
            stats.emitCount++;
        }
    }

    /**
     * p2p 播放过程会触发的回调
     *
     * @param devId    设备id
     * @param state    状态
     * @param modeCode 模式码
     */
    public void sendEventWithCode(String devId, P2PState state, int modeCode) {
        XLog.d("sendEvent  =======>>  " + state.name());
        // Only the logging runs on the caller's thread; the event itself is handed to the UI
        // thread.
        ThreadUtils.runOnUiThread(new com.google.android.datatransport.runtime.scheduling.jobscheduling.SendEventWithCodeTask(
                this, state, modeCode, devId, 1));
    }

    /**
     * p2p 播放过程会触发的回调
     *
     * @param devId 设备id
     * @param state 状态
     */
    public void sendEvent(String devId, P2PState state) {
        XLog.d("sendEvent  =======>>  " + state.name());
        ThreadUtils.runOnUiThread(new PlaybackSamplingTask(this, state, devId));
    }

    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {
        // eventSink stays null until Flutter subscribes and returns to null after onCancel.
        this.eventSink = eventSink;
    }

    public JSONObject buildStatsJson(long now, String devId) throws JSONException {
        NativeFrameStats stats = statsByDevice.get(devId);
        // A device with no recorded frames or emits still gets a full object with every figure set
        // to zero, so the Flutter side always sees the same keys.
        if (stats == null) {
            JSONObject json = new JSONObject();
            json.put("devId", devId);
            json.put("fps1s", 0);
            json.put("fps5s", 0);
            json.put("maxFrameGapMs", 0);
            json.put("lastFrameGapMs", 0);
            json.put("callbackCount", 0);
            json.put("emitCount", 0);
            return json;
        }
        synchronized (stats) {
            // Evicting against now, not the last frame time, drops frames older than five seconds
            // even when the stream has stalled.
            stats.evictExpired(now);

            long maxGap = 0;
            Long prev = null;
            for (Long ts : stats.timestamps) {
                if (prev != null) {
                    maxGap = Math.max(maxGap, ts - prev);
                }
                prev = ts;
            }
            // The time since the last frame also counts as a gap, so a stalled stream raises
            // maxFrameGapMs. Example: kept timestamps 1000, 1040 and 1200 with now 1500 give gaps
            // 40 and 160, then 300 from the last frame, so maxGap is 300.
            if (stats.lastFrameTimeMs > 0) {
                maxGap = Math.max(maxGap, now - stats.lastFrameTimeMs);
            }

            // Frames at or after now minus 1000 count; with now 1500 the threshold is 500, so all
            // three frames above give fps1s 3.
            long threshold1s = now - 1000;
            int fps1s = 0;
            for (Long ts : stats.timestamps) {
                if (ts >= threshold1s) {
                    fps1s++;
                }
            }

            JSONObject json = new JSONObject();
            json.put("devId", devId);
            json.put("fps1s", fps1s);
            // The window holds at most five seconds of frames, so its size divided by five is the
            // average rate, truncated: three frames give 0 and 62 frames give 12.
            json.put("fps5s", stats.timestamps.size() / 5);
            json.put("maxFrameGapMs", maxGap);
            json.put("lastFrameGapMs", stats.lastFrameTimeMs != 0 ? now - stats.lastFrameTimeMs : 0);
            json.put("callbackCount", stats.callbackCount);
            json.put("emitCount", stats.emitCount);
            return json;
        }
    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
    }

    /**
     * Per-device counters and a sliding window of frame timestamps; callers lock the instance
     * itself before touching any field.
     */
    public static class NativeFrameStats {
        public final ArrayDeque<Long> timestamps = new ArrayDeque<>();
        public long callbackCount = 0;
        public long emitCount = 0;
        public long lastFrameTimeMs = 0;

        // Keeps only the timestamps of the last 5 seconds
        public void evictExpired(long now) {
            // Example: with now at 10000, every timestamp below 5000 is removed and 5000 itself is
            // kept.
            long threshold = now - 5_000;
            while (!timestamps.isEmpty() && timestamps.peekFirst() < threshold) {
                timestamps.removeFirst();
            }
        }
    }
}
