/*
 * Wraps one device's P2P camera session from the camera SDK and exposes connect, disconnect,
 * preview quality, playback stop and local recording as RxJava types, whose work is done by task
 * and callback classes holding a reference to this model. A single frame listener receives every
 * YUV frame, marks previewing and announces the first frame, counts frames per second for the
 * stream handler, logs periodic diagnostics governed by remote config, samples frames for
 * detection, and forwards each frame to the newest live view listener. PCM callbacks feed
 * audioDiagnostics, whose generation state is guarded by its own monitor and is also changed by
 * pause and the preview and disconnect callbacks. pause destroys the P2P object, builds a fresh
 * one and re-registers the listeners through release.
 */
package com.renlaro.android.hholove.impl;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ThreadUtils;
import com.elvishew.xlog.XLog;
import com.renlaro.android.hholove.impl.flutter.PlaybackInferenceRunnable;
import com.renlaro.android.hholove.impl.flutter.HHOP2PChangeStreamHandler;
import com.renlaro.android.hholove.impl.flutter.HHOP2PDetectHelper;
import com.renlaro.android.hholove.impl.model.DeviceModel;
import com.renlaro.android.hholove.remoteconfig.HHORemoteConfigManager;
import com.renlaro.android.sls.module.api.SlsApi;
import com.calverex.smart.android.camera.sdk.ThingIPCSdk;
import com.calverex.smart.android.camera.sdk.api.IThingIPCCore;
import com.calverex.smart.camera.camerasdk.bean.ThingAudioFrameInfo;
import com.calverex.smart.camera.camerasdk.bean.ThingVideoFrameInfo;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.AbsP2pCameraListener;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.IRegistorIOTCListener;
import com.calverex.smart.camera.ipccamerasdk.monitor.Monitor;
import com.calverex.smart.camera.middleware.p2p.IThingSmartCameraP2P;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.internal.operators.completable.CompletableAndThenCompletable;
import io.reactivex.rxjava3.internal.operators.completable.CompletableCreate;
import io.reactivex.rxjava3.internal.operators.completable.CompletableTimer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class FeederCameraDeviceModel implements IDeviceExtensionModel, FeederCameraDevice {
    /**
     * Its id keys every state event and log, and it names the SDK P2P object for this device.
     */
    public final DeviceModel deviceModel;
    /**
     * Written from SDK callbacks on other threads; the false-to-true change in the frame listener
     * is what triggers the FirstFrame event.
     */
    public volatile boolean previewing = false;
    /**
     * Its own monitor guards generation state; the PCM callback, pause and the stop-preview
     * callback lock on it.
     */
    public final AudioFrameDiagnostics audioDiagnostics = new AudioFrameDiagnostics();

    /**
     * Null when the SDK has no camera instance; pause replaces it, and release tries to create it
     * when missing.
     */
    public IThingSmartCameraP2P cameraP2P;
    /**
     * Holds WeakReference entries; the frame callback and sendCommand drop cleared ones, and only
     * the last live entry receives frames.
     */
    public final ArrayList viewListeners;
    /**
     * Wall-clock milliseconds of the last disconnect answer; 0 before any, which makes connect
     * wait nothing.
     */
    public long lastDisconnectTime;
    /**
     * Reports every session status change, whatever its code, as PreviewErr with the raw status.
     */
    public final AbsP2pCameraListener p2pListener;

    /**
     * Attached to the P2P object through generateCameraView in release and setMonitor.
     */
    public final IRegistorIOTCListener frameListener;

    public FeederCameraDeviceModel(@NonNull DeviceModel deviceModel) {
        // A generation starts idle with session -1, so the first PCM frame starts one because
        // running is false.
        audioDiagnostics.sessionId = -1;
        audioDiagnostics.generation = 0L;
        audioDiagnostics.generationStartMs = 0L;
        audioDiagnostics.lastReportMs = 0L;
        audioDiagnostics.callbackCount = 0L;
        audioDiagnostics.totalBytes = 0L;
        audioDiagnostics.running = false;
        audioDiagnostics.reported = false;
        viewListeners = new ArrayList();
        p2pListener = new AbsP2pCameraListener() {
            @Override
            public void onSessionStatusChanged(Object any, int sessionId, int status) {
                super.onSessionStatusChanged(any, sessionId, status);
                XLog.d("HHOP2P:onSessionStatusChanged " + sessionId + "  " + status);
                HHOP2PChangeStreamHandler.getInstance().sendEventWithCode(deviceModel.getId(), P2PState.PreviewErr, status);
                SlsApi.get().sendLog("HHO_P2P_ON_SESSION_STATUS_CHANGED", String.valueOf(sessionId), null, null, null, null);
            }
        };
        frameListener = new IRegistorIOTCListener() {
            @Override
            public void receiveFrameYUVData(int sessionId, ByteBuffer yFrame, ByteBuffer uFrame, ByteBuffer vFrame, ThingVideoFrameInfo frameInfo, Object extra) {
                // Only the first frame after previewing was cleared sends FirstFrame; later frames
                // skip this.
                if (!previewing) {
                    previewing = true;
                    HHOP2PChangeStreamHandler.getInstance().sendEvent(deviceModel.getId(), P2PState.FirstFrame);
                }

                // Cleared references are pruned before counting, so activeListenerCount reflects
                // only reachable listeners.
                Iterator iterator = viewListeners.iterator();

                while(iterator.hasNext()) {
                    WeakReference item = (WeakReference)iterator.next();
                    if (item.get() == null) {
                        iterator.remove();
                    }
                }

                int activeListenerCount = 0;

                for(int i = 0; i < viewListeners.size(); ++i) {
                    WeakReference weakRef = (WeakReference)viewListeners.get(i);
                    if (weakRef.get() != null) {
                        activeListenerCount++;
                    }
                }

                String devId = deviceModel.getId();
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // The stream handler records the arrival time first; then this listener's own
                // statistics and sampling run.
                HHOP2PChangeStreamHandler.getInstance().recordFrame(elapsedRealtime, devId);
                this.recordFrame(elapsedRealtime, devId, activeListenerCount, yFrame, uFrame, vFrame, frameInfo);

                // Walks from the end so the most recently added live listener gets the frame, and
                // break stops after one delivery.
                for(int i = viewListeners.size() - 1; i >= 0; --i) {
                    WeakReference weak = (WeakReference)viewListeners.get(i);
                    IRegistorIOTCListener weakCb = (IRegistorIOTCListener)weak.get();
                    if (weakCb != null) {
                        weakCb.receiveFrameYUVData(sessionId, yFrame, uFrame, vFrame, frameInfo, extra);
                        break;
                    }
                }
            }

            @Override
            public void receivePCMData(int sessionId, ByteBuffer pcm, ThingAudioFrameInfo frameInfo, Object extra) {
                // A null buffer counts as 0 bytes; for a non-null buffer the length is
                // remaining(), which is never negative.
                int pcmLength = pcm == null ? 0 : Math.max(pcm.remaining(), 0);
                String frameInfoText = String.valueOf(frameInfo);
                long elapsedRealtime = SystemClock.elapsedRealtime();
                AudioFrameDiagnostics.Snapshot metricsToLog;
                synchronized (audioDiagnostics) {
                    // a new session or a stopped one starts a new generation
                    if (!audioDiagnostics.running || audioDiagnostics.sessionId != sessionId) {
                        audioDiagnostics.startGeneration(sessionId, elapsedRealtime);
                    }
                    audioDiagnostics.callbackCount += 1L;
                    audioDiagnostics.totalBytes += (long) Math.max(pcmLength, 0);
                    // report the first frame, then at most every 5s
                    if (audioDiagnostics.callbackCount != 1L && elapsedRealtime - audioDiagnostics.lastReportMs < 5000L) {
                        metricsToLog = null;
                    } else {
                        // The first callback of a generation always reports; after that, with the
                        // last report at 10000 ms, a frame at 14999 is skipped and one at 15000
                        // reports.
                        audioDiagnostics.lastReportMs = elapsedRealtime;
                        metricsToLog = audioDiagnostics.takeSnapshot(Math.max(pcmLength, 0), "frame", frameInfoText);
                    }
                }
                // Sent outside the lock; a null snapshot (nothing due) is ignored by
                // sendAudioFrameDiag.
                sendAudioFrameDiag(metricsToLog);
            }

            // These counters belong to this listener instance and are touched only from frame
            // callbacks.
            private long fpsWindowStartMs = 0L;
            private int framesInWindow = 0;
            private long callbackCount = 0L;
            private long emitCount = 0L;
            private long sinkNullCount = 0L;
            private long lastDiagEmitMs = 0L;

            // remote config snapshot
            private long lastConfigFetchMs = 0L;
            // Perf logging starts enabled with a 60 s interval until the first config read
            // replaces these values.
            private boolean perfSlsEnabled = true;
            private long periodicIntervalMs = 60_000L;

            // Called once per video frame. It refreshes config, closes one-second frame-rate
            // windows, emits periodic diagnostics and may hand a frame copy to the detect helper;
            // a return here ends only this method, not the delivery to the view listener.
            private void recordFrame(long nowMs, String id, int activeListenerCount, ByteBuffer yFrame, ByteBuffer uFrame,
                    ByteBuffer vFrame, ThingVideoFrameInfo frameInfo) {
                // refresh config at most every 30s
                if (lastConfigFetchMs <= 0L || nowMs - lastConfigFetchMs >= 30_000L) {
                    lastConfigFetchMs = nowMs;

                    // A missing config falls back to enabled with a 60 s interval.
                    Map<String, Object> cfg = HHORemoteConfigManager.getDictionary("perf_sls_config", null);
                    if (cfg == null) {
                        // config absent: fall back to defaults
                        perfSlsEnabled = true;
                        periodicIntervalMs = 60_000L;
                    } else {
                        // The "enable" key wins whenever it is present, even if it maps to null,
                        // and a null value falls to the default of enabled.
                        Object enableObj = cfg.containsKey("enable") ? cfg.get("enable") : cfg.get("enabled");
                        if (enableObj instanceof Boolean) {
                            perfSlsEnabled = (Boolean) enableObj;
                        } else if (enableObj instanceof String) {
                            String s = ((String) enableObj).toLowerCase();
                            // After lowercasing, "TRUE" or "1" enables; any other string, such as
                            // "yes", disables.
                            perfSlsEnabled = "true".equals(s) || "1".equals(s);
                        } else {
                            perfSlsEnabled = true;
                        }

                        // The snake_case key wins when present; a Number is truncated by longValue
                        // (2.9 gives 2), and an unparseable string keeps 60.
                        Object intervalObj = cfg.containsKey("periodic_interval_seconds")
                                ? cfg.get("periodic_interval_seconds")
                                : cfg.get("periodicIntervalSeconds");

                        long seconds = 60L;
                        if (intervalObj instanceof Number) {
                            seconds = ((Number) intervalObj).longValue();
                        } else if (intervalObj instanceof String) {
                            try {
                                seconds = Long.parseLong((String) intervalObj);
                            } catch (NumberFormatException ignored) {
                                seconds = 60L;
                            }
                        }

                        // Zero or negative seconds turn perf logging off; "15" gives a 15000 ms
                        // interval.
                        if (seconds <= 0L) {
                            perfSlsEnabled = false;
                            periodicIntervalMs = 60_000L;
                        } else {
                            periodicIntervalMs = seconds * 1000L;
                        }
                    }
                }

                callbackCount++;
                framesInWindow++;

                // The first frame only opens the window, and the frame that closes a window is
                // counted in it: with a start at 1000, a 25th frame at 2000 emits 25 and restarts
                // the window at 2000.
                if (fpsWindowStartMs == 0L) {
                    fpsWindowStartMs = nowMs;
                } else if (nowMs - fpsWindowStartMs >= 1000L) {
                    // Counts windows closed while no event sink is attached to the stream handler.
                    if (HHOP2PChangeStreamHandler.getInstance().eventSink == null) {
                        sinkNullCount++;
                    }

                    HHOP2PChangeStreamHandler handler = HHOP2PChangeStreamHandler.getInstance();
                    XLog.d("sendEvent  =======>> FrameRate " + framesInWindow);
                    // The frame rate is handed to the UI thread; this callback's thread continues
                    // without waiting.
                    ThreadUtils.runOnUiThread(new PlaybackInferenceRunnable(handler, framesInWindow, id));
                    HHOP2PChangeStreamHandler.getInstance().recordEmit(id);
                    emitCount++;

                    framesInWindow = 0;
                    fpsWindowStartMs = nowMs;
                }

                // lastDiagEmitMs starts at 0, so the first frame logs at once and later logs
                // follow at most once per periodicIntervalMs.
                if (perfSlsEnabled && (lastDiagEmitMs <= 0L || nowMs - lastDiagEmitMs >= periodicIntervalMs)) {
                    lastDiagEmitMs = nowMs;
                    boolean hasSink = HHOP2PChangeStreamHandler.getInstance().eventSink != null;
                    String msg = "source=android "
                            + "callbackCount=" + callbackCount + " "
                            + "emitCount=" + emitCount + " "
                            + "sinkNullCount=" + sinkNullCount + " "
                            + "activeListenerCount=" + activeListenerCount + " "
                            + "hasSink=" + hasSink + " "
                            + "pendingFrames=" + framesInWindow + " "
                            + "sinceLastEmitMs=" + (fpsWindowStartMs == 0L ? 0L : (nowMs - fpsWindowStartMs));
                    SlsApi.get().sendLog("HHO_P2P_FRAME_RATE_DIAG", id, "android", "periodic", msg, null);
                }

                // sample frames for the detect helper bound to this device
                HHOP2PDetectHelper detectHelper = HHOP2PDetectHelper.getInstance();
                String currentDevId = deviceModel.getId();
                String boundDevId = detectHelper.devId;
                // Sampling runs only when the detect helper is bound to this device id; otherwise
                // the per-frame work ends here.
                if (boundDevId != null && boundDevId.equals(currentDevId)) {
                    if (frameInfo != null) {
                        synchronized (detectHelper) {
                            // Helper counters are changed under the helper's monitor because its
                            // executor task runs on another thread.
                            detectHelper.totalFrames++;
                            detectHelper.summaryReceived++;
                        }

                        int w = frameInfo.nWidth;
                        int h = frameInfo.nHeight;
                        // A frame with a zero or negative dimension is counted as invalid and
                        // never copied.
                        if (w <= 0 || h <= 0) {
                            synchronized (detectHelper) {
                                detectHelper.droppedInvalidFrames++;
                            }
                        } else {
                            long now = System.currentTimeMillis();
                            if (detectHelper.active) {
                                // While a sample is in flight, frames are dropped if its timestamp
                                // is unset or at most 3000 ms old; an older one is treated as
                                // stuck, and active is cleared so this frame may be sampled.
                                if (detectHelper.lastSampleTsMs <= 0L || now - detectHelper.lastSampleTsMs <= 3000L) {
                                    synchronized (detectHelper) {
                                        detectHelper.droppedBusyFrames++;
                                        detectHelper.skipBusy++;
                                    }
                                    // busy drop: do not schedule a new sampled frame
                                    return;
                                }
                                // release busy state if it has been stuck too long
                                detectHelper.active = false;
                            }

                            synchronized (detectHelper) {
                                // Each frame after a sample spends one count, so with skipFrames =
                                // 4 the next four eligible frames are skipped.
                                if (detectHelper.pendingSamples > 0) {
                                    detectHelper.pendingSamples--;
                                    detectHelper.skipPolicy++;
                                    // policy skip: keep sampling sparse
                                    return;
                                }
                            }

                            // deep copy the Y, V and U planes so the callback buffers can be reused
                            byte[] i420 = null;
                            // For 640x480, ySize is 307200 and uvSize is 76800, so the copy below
                            // is 460800 bytes.
                            int ySize = w * h;
                            int uvSize = ySize / 4;
                            // duplicate() gives an independent position over shared content, so
                            // position(0) and get() leave the caller's buffers where they were.
                            ByteBuffer yBuf = yFrame == null ? null : yFrame.duplicate();
                            ByteBuffer vBuf = vFrame == null ? null : vFrame.duplicate();
                            ByteBuffer uBuf = uFrame == null ? null : uFrame.duplicate();
                            if (yBuf != null && vBuf != null && uBuf != null) {
                                yBuf.position(0);
                                vBuf.position(0);
                                uBuf.position(0);

                                // A plane shorter than expected leaves i420 null, and the frame is
                                // then counted as invalid.
                                if (yBuf.remaining() >= ySize
                                        && vBuf.remaining() >= uvSize
                                        && uBuf.remaining() >= uvSize) {
                                    // Holds the full Y plane followed by two quarter-size chroma
                                    // planes, which is 1.5 times ySize.
                                    i420 = new byte[ySize / 2 + ySize];
                                    yBuf.get(i420, 0, ySize);
                                    vBuf.get(i420, ySize, uvSize);          // V plane first
                                    uBuf.get(i420, ySize + uvSize, uvSize); // then U plane
                                }
                            }

                            if (i420 == null) {
                                synchronized (detectHelper) {
                                    detectHelper.droppedInvalidFrames++;
                                }
                            } else {
                                synchronized (detectHelper) {
                                    detectHelper.sampled++;
                                    // skip the next skipFrames frames before sampling again
                                    detectHelper.pendingSamples = detectHelper.skipFrames;
                                }
                                // Busy state is set before the task is queued, so frames arriving
                                // while it runs are dropped by the check above.
                                detectHelper.lastSampleTsMs = now;
                                detectHelper.active = true;
                                // The copied array and the frame size go to a task on the helper's
                                // executor, so detection runs off the camera callback thread.
                                detectHelper.executor.execute(new com.renlaro.android.hholove.impl.flutter.FrameDetectTask(
                                        detectHelper,
                                        currentDevId,
                                        i420,
                                        w,
                                        h,
                                        now
                                ));
                            }
                        }
                    }
                }
            }

            @Override
            public void onSessionStatusChanged(Object any, int sessionId, int status) {
            }
        };

        this.deviceModel = deviceModel;
        this.cameraP2P = createCameraP2P();
    }

    /**
     * Formats one audio snapshot into the HHO_P2P_AUDIO_FRAME_DIAG log, with device id, session id
     * and callback count as separate fields; a null snapshot sends nothing.
     */
    public final void sendAudioFrameDiag(AudioFrameDiagnostics.Snapshot metricsToLog) {
        if (metricsToLog == null) {
            return;
        }

        String frameInfo = metricsToLog.frameInfo;
        String msg = "source=android reason=" + metricsToLog.reason
                + " generation=" + metricsToLog.generation
                + " callbackCount=" + metricsToLog.callbackCount
                + " bytes=" + metricsToLog.bytes
                + " lastFrameBytes=" + metricsToLog.lastFrameBytes;
        if (frameInfo != null) {
            msg = msg + " frameInfo=" + frameInfo;
        }
        SlsApi.get().sendLog(
                "HHO_P2P_AUDIO_FRAME_DIAG",
                deviceModel.getId(),
                String.valueOf(metricsToLog.sessionId),
                String.valueOf(metricsToLog.callbackCount),
                msg,
                null);
    }

    @Override
    public final void release() {
        if (this.cameraP2P == null) {
            this.cameraP2P = createCameraP2P();
        }

        IThingSmartCameraP2P cameraP2P = this.cameraP2P;
        if (cameraP2P == null) {
            XLog.d("HHOP2P:createCameraP2P: mCameraP2P == null");
            return;
        }

        cameraP2P.removeOnP2PCameraListener(this.p2pListener);
        cameraP2P.registerP2PCameraListener(this.p2pListener);
        if (this.cameraP2P != null && !this.viewListeners.isEmpty()) {
            this.cameraP2P.generateCameraView(this.frameListener);
        }

    }

    @Override
    public final void setMonitor(Monitor monitor) {
        this.sendCommand(monitor);
        WeakReference weakReference = new WeakReference(monitor);
        this.viewListeners.add(weakReference);
        if (this.cameraP2P != null && !this.viewListeners.isEmpty()) {
            this.cameraP2P.generateCameraView(this.frameListener);
        }

    }

    @Override
    public final Observable observeRecordState() {
        // Builds an Observable around CameraP2PTask with code 5 and this model.
        return Observable.create(new CameraP2PTask(this, 5));
    }

    @Override
    public final Completable connect() {
        // wait until at least 3s have passed since the last disconnect
        long wait = Math.min(Math.max(3000L - (System.currentTimeMillis() - this.lastDisconnectTime), 0L), 3000L);
        XLog.d("HHOP2P:connect: " + wait);
        CompletableCreate create = new CompletableCreate(new CameraP2PTask(this, 1));
        TimeUnit unit = TimeUnit.MILLISECONDS;
        Scheduler scheduler = Schedulers.computation();
        Objects.requireNonNull(unit, "unit is null");
        Objects.requireNonNull(scheduler, "scheduler is null");
        // The delay timer runs on the computation scheduler.
        CompletableTimer timer = new CompletableTimer(wait, unit, scheduler);
        // The timer runs first, then the connect task; the result is observed on Schedulers.single().
        return new CompletableAndThenCompletable(timer, create).observeOn(Schedulers.single());
    }

    @Override
    public final void sendCommand(Object command) {
        Iterator iterator = viewListeners.iterator();

        while(true) {
            WeakReference weakReference;
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                weakReference = (WeakReference)iterator.next();
            } while(weakReference.get() != command && weakReference.get() != null);

            iterator.remove();
        }
    }

    @Override
    public final Completable disconnect() {
        // The disconnect task starts on subscribe; its callback's result is observed on
        // Schedulers.single().
        return new CompletableCreate(new CameraP2PTask(this, 6)).observeOn(Schedulers.single());
    }

    @Override
    public final void pause() {
        XLog.w("HHOP2P:resetCameraP2P");
        // Resetting under the lock means the next PCM frame starts a new generation, because
        // running is false.
        synchronized (audioDiagnostics) {
            audioDiagnostics.running = false;
            audioDiagnostics.sessionId = -1;
            audioDiagnostics.generationStartMs = 0L;
            audioDiagnostics.lastReportMs = 0L;
            audioDiagnostics.callbackCount = 0L;
            audioDiagnostics.totalBytes = 0L;
            audioDiagnostics.reported = false;
        }
        if (this.cameraP2P != null) {
            // The listener is removed before destroyP2P so the old object no longer reports to
            // this model.
            this.cameraP2P.removeOnP2PCameraListener(this.p2pListener);
            this.cameraP2P.destroyP2P();
        }

        // release() on the new object registers p2pListener again and restores the camera view
        // when a view listener exists.
        this.cameraP2P = this.createCameraP2P();
        this.release();
        this.previewing = false;
    }

    @Override
    public final Completable setVideoQuality(int quality) {
        // StartPreviewCompletable gets this model and the requested quality value; its result is
        // observed on Schedulers.single().
        return new CompletableCreate(new StartPreviewCompletable(this, quality)).observeOn(Schedulers.single());
    }

    @Override
    public final Observable startRecordLocalMp4(String path) {
        // SnapshotObservable gets this model and the given path.
        return Observable.create(new SnapshotObservable(this, path));
    }

    @Override
    public final Completable stopPlayback() {
        return new CompletableCreate(new CameraP2PTask(this, 3)).observeOn(Schedulers.single());
    }

    @Override
    public final Observable stopRecordLocalMp4() {
        return Observable.create(new CameraP2PTask(this, 2));
    }

    public final IThingSmartCameraP2P createCameraP2P() {
        // Returns null when the SDK has no camera instance, and callers check for null; otherwise
        // it creates a P2P object for this device id.
        IThingIPCCore cameraInstance = ThingIPCSdk.getCameraInstance();
        if (cameraInstance == null) {
            XLog.d("HHOP2P:newCameraP2P: cameraInstance == null");
            return null;
        } else {
            return cameraInstance.createCameraP2P(this.deviceModel.getId());
        }
    }

    @Override
    public final boolean isConnecting() {
        // Reports false when no P2P object exists.
        IThingSmartCameraP2P cameraP2P = this.cameraP2P;
        return cameraP2P != null ? cameraP2P.isConnecting() : false;
    }
}
