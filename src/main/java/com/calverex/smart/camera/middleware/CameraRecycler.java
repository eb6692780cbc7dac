/*
 * Tracks camera holders by the identity hash of their owner and frees their resources once the
 * owner has been garbage collected. findOrCreateHolder registers a CameraHolder plus a weak
 * reference to the owner. A single-thread task runs every 60 seconds, cleans up listeners and
 * recycles each holder whose weak reference has been cleared. recycleCamera destroys the camera,
 * quits its executor and removes the holder's entries from the status counters, the weak map and
 * the list. The shared instance is created lazily with double-checked locking.
 */
package com.calverex.smart.camera.middleware;

import com.calverex.smart.android.camera.sdk.ThingIPCSdk;
import com.calverex.smart.camera.api.ThingCameraInterface;
import com.calverex.smart.camera.ipccamerasdk.p2p.ICameraP2P;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.camera.utils.chaos.thread.CameraExecutor;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 相机资源回收管理
 */
public final class CameraRecycler {

    /**
     * Keyed by System.identityHashCode of the owner. The weak reference lets the owner be
     * collected, and a cleared reference is the signal to recycle.
     */
    public final ConcurrentHashMap<Integer, WeakReference<ICameraP2P>> cameraP2pMap = new ConcurrentHashMap<>();

    public final CopyOnWriteArrayList<CameraHolder> cameraList = new CopyOnWriteArrayList<>();

    //定时调度处理器
    public ScheduledThreadPoolExecutor recycleExecutor;

    public static volatile CameraRecycler instance;

    /**
     * Because the field is volatile, the second check under the lock publishes a fully built
     * instance to other threads.
     */
    public static CameraRecycler getInstance() {
        if (instance == null) {
            synchronized (CameraRecycler.class) {
                if (instance == null) {
                    instance = new CameraRecycler();
                }
            }
        }
        return instance;
    }

    public CameraRecycler() {
        // The constructor starts the periodic task, so every instance created here gets its own
        // executor.
        scheduleRecycleTask();
    }

    /**
     * 开启调度检测任务机制
     */
    public final void scheduleRecycleTask() {
        // A new executor is made only when none exists or the old one was shut down, so calling
        // this again on a running instance does not start a second task.
        if (recycleExecutor == null || recycleExecutor.isShutdown()) {
            recycleExecutor = new ScheduledThreadPoolExecutor(1);
            recycleExecutor.setKeepAliveTime(10, TimeUnit.MILLISECONDS);
            // With core thread timeout and a 10 ms keep-alive, the worker thread is not kept idle
            // during the 60 second gaps between runs.
            recycleExecutor.allowCoreThreadTimeOut(true);
            recycleExecutor.scheduleAtFixedRate(new Runnable() {

                @Override
                public final void run() {

                    L.d("CameraRecycler", "cameraResInfoList size=" + cameraList.size() + " cameraP2pHolderMap size=" + cameraP2pMap.size());
                    // Catching everything matters here: with scheduleAtFixedRate, an exception
                    // escaping run would cancel all later runs.
                    try {
                        //处理僵尸监听且包含camera
                        SafeDevListenerManager.SafeDevListenerManagerHolder.INSTANCE.cleanUpListeners();
                        if (ThingIPCSdk.getCameraInstance() != null && cameraList.size() > 0) {
                            for (CameraHolder cameraRes : cameraList) {
                                WeakReference<ICameraP2P> cameraP2PWeakReference = cameraP2pMap.get(cameraRes.identityHash);
                                // Only holders whose map entry exists and whose referent is gone
                                // are recycled. A holder without a map entry is never recycled by
                                // this task.
                                if (cameraP2PWeakReference != null && cameraP2PWeakReference.get() == null) {
                                    recycleCamera(CameraRecycler.this, cameraRes);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }, 60, 60, TimeUnit.SECONDS);
        }

    }

    public static void recycleCamera(CameraRecycler function, CameraHolder camera) {
        L.i("CameraRecycler", "recycleCamera, hashCode=" + camera.identityHash + ", devId=" + camera.did);
        ThingCameraInterface cameraInstance = camera.camera;
        if (cameraInstance != null) {
            cameraInstance.destroy();
        }
        CameraExecutor executor = camera.executor;
        if (executor != null) {
            executor.quite();
        }
        // Removing the status counter for this identity hash means a later CameraStatusMachine
        // with the same ID starts again from 0.
        IntEventDispatcher.IntEventDispatcherHolder.INSTANCE.counters.remove(camera.identityHash);
        function.cameraP2pMap.remove(camera.identityHash);
        // cameraList is copy-on-write, so removing here while the scheduled loop iterates is
        // allowed; the loop walks a snapshot.
        function.cameraList.remove(camera);
    }


    /**
     * The owner's identity hash is matched against existing holders before a new one is created.
     * If the owner is not an ICameraP2P, the cast throws and is logged, and the new holder stays
     * in the list without a weak map entry.
     */
    public final CameraHolder findOrCreateHolder(Object holder) {
        for (CameraHolder camera : cameraList) {
            if (camera.identityHash == System.identityHashCode(holder))
                return camera;
        }

        CameraHolder ref = new CameraHolder(System.identityHashCode(holder));
        cameraList.addIfAbsent(ref);
        try {
            cameraP2pMap.put(
                    System.identityHashCode(holder),
                    new WeakReference<>((ICameraP2P) holder)
            );
        } catch (Exception e) {
            L.e("CameraRecycler", "save camera weak ref error: " + e.toString());
        }
        return ref;
    }
}
