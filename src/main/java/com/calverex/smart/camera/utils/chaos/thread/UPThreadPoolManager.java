/*
 * Provides an Executor that runs submitted tasks one at a time, in posting order, on a single
 * background looper thread. The singleton is created in the static initializer, so that thread
 * starts when the class is loaded. A separate factory method builds named CameraExecutor
 * instances, which do not use this thread.
 */
package com.calverex.smart.camera.utils.chaos.thread;

import android.os.Handler;
import android.os.HandlerThread;

import com.calverex.smart.camera.utils.chaos.L;

import java.util.concurrent.Executor;

public final class UPThreadPoolManager implements Executor {
    private static final String TAG = "UPThreadPoolManager";
    private static UPThreadPoolManager mInstance = new UPThreadPoolManager();
    private Handler cameraGlobalHandler;
    /**
     * Records when the singleton was built; here it is only logged.
     */
    long currentTimeMillis;

    private UPThreadPoolManager() {
        long currentTimeMillis = System.currentTimeMillis();
        this.currentTimeMillis = currentTimeMillis;
        L.d(TAG, "start time " + this.currentTimeMillis);
        HandlerThread handlerThread = new HandlerThread("ipc_camera_global");
        handlerThread.start();
        this.cameraGlobalHandler = new Handler(handlerThread.getLooper());
    }

    // Names the executor after the last dotted segment of the owner's description
    public static Executor createIPCSDKExecutor(Object obj) {
        // A null owner, or a description without a dot, gives the name "ipcsdk-". For example,
        // "a.b.Cam@1f" gives "ipcsdk-Cam@1f", and if toString throws, the empty suffix is used.
        String suffix = "";
        if (obj != null) {
            try {
                String description = obj.toString();
                if (description.contains(".")) {
                    suffix = description.substring(description.lastIndexOf(".") + 1);
                }
            } catch (Exception e) {
                return new CameraExecutor("ipcsdk-" + suffix);
            }
        }
        return new CameraExecutor("ipcsdk-" + suffix);
    }

    public static synchronized UPThreadPoolManager getInstance() {
        UPThreadPoolManager instance;
        synchronized (UPThreadPoolManager.class) {
            if (mInstance == null) {
                mInstance = new UPThreadPoolManager();
            }
            instance = mInstance;
        }
        return instance;
    }

    @Override // java.util.concurrent.Executor
    public void execute(Runnable runnable) {
        // Null tasks are ignored. Every other task is posted to the looper thread's handler.
        if (runnable == null) {
            return;
        }
        this.cameraGlobalHandler.post(runnable);
    }
}
