/*
 * Routes connection and teardown calls of a reusable camera P2P object onto an executor. In async
 * mode, the default, the connect variants, innerConnect, connectWithDevId, isConnecting and
 * destroyP2P are handled by thread. Calls from a thread whose name lacks ipcsdk- are posted to the
 * executor and run through private helpers that invoke the superclass method; calls already on
 * such a thread run inline. setSync turns async mode off for good and installs a user executor,
 * which getExecutor then prefers over the wrapped camera's executor and the global pool.
 */
package com.calverex.smart.camera.middleware.p2p;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.calverex.smart.camera.ipccamerasdk.bean.CameraInfoBean;
import com.calverex.smart.camera.middleware.ConnectConfig;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.camera.utils.chaos.thread.UPThreadPoolManager;

import java.util.concurrent.Executor;

@Keep
public class ThingSmartCameraP2P extends ReusableCameraP2P {

    /**
     * True until setSync is called; no method here sets it back.
     */
    private boolean isAsync = true;
    /**
     * Set only by setSync; when non-null it takes precedence in getExecutor.
     */
    private Executor userExecutor;

    public ThingSmartCameraP2P(int p2pConfigVersion, String clientId) {
        super(p2pConfigVersion, clientId);
    }

    // Calls made outside the SDK's "ipcsdk-" threads are dispatched to the executor
    private boolean isNotInAsyncThread() {
        return !Thread.currentThread().getName().contains("ipcsdk-");
    }


    @Override
    public void innerConnect(@Nullable ConnectConfig config, @Nullable OperationDelegateCallBack callback) {
        if (isAsync && isNotInAsyncThread()) {
            // The call returns at once and the connect runs later on the executor.
            execute(() -> superInnerConnect(config, callback));
        } else {
            super.innerConnect(config, callback);
        }
    }


    private void superConnect(String clientId, OperationDelegateCallBack callBack) {
        super.connect(clientId, callBack);
    }

    private void superConnect(String clientId, int p2pType, OperationDelegateCallBack callBack) {
        super.connect(clientId, p2pType, callBack);
    }

    private void superConnect(String clientId, boolean isIpcP2pSdk, OperationDelegateCallBack callBack) {
        super.connect(clientId, isIpcP2pSdk, callBack);
    }
    private void superConnect(String clientId, CameraInfoBean config, OperationDelegateCallBack callBack) {
        super.connect(clientId, config, callBack);
    }
    private void superConnectWithDevId(String devId, OperationDelegateCallBack callBack) {
        super.connectWithDevId(devId, callBack);
    }


    private void superInnerConnect(@Nullable ConnectConfig config, @Nullable OperationDelegateCallBack callback) {
        super.innerConnect(config, callback);
    }

    @Override
    public void execute(Runnable runnable) {
        Executor exec=getExecutor();
        if (exec != null) {
            exec.execute(runnable);
        }
    }


    @Override
    public Executor getExecutor() {
        try {
            if(this.userExecutor!=null){
                L.i("ThingSmartCameraP2P", "userExecutor " + Thread.currentThread().getName());
                return userExecutor;
            }
            if (this.mCameraP2P != null && this.mCameraP2P.getExecutor() != null) {
                L.i("ThingSmartCameraP2P", "execute " + Thread.currentThread().getName());
                return this.mCameraP2P.getExecutor();
            } else {
                L.e("ThingSmartCameraP2P", "execute use camera global thread " + this.mCameraP2P);
                return UPThreadPoolManager.getInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e("ThingSmartCameraP2P", "execute error " + e);
        }
        return null;
    }

    @Override
    public void connect(String clientId, OperationDelegateCallBack callBack) {
        if (isAsync && isNotInAsyncThread()) {
            execute(() -> superConnect(clientId, callBack));
        } else {
            super.connect(clientId, callBack);
        }

    }

    @Override
    public void connect(String clientId, int p2pType, OperationDelegateCallBack callBack) {
        if (isAsync && isNotInAsyncThread()) {
            execute(() -> superConnect(clientId, p2pType, callBack));
        } else {
            super.connect(clientId, p2pType, callBack);
        }
    }

    @Override
    public void connect(String clientId, boolean isIpcP2pSdk, OperationDelegateCallBack callBack) {
        if (isAsync && isNotInAsyncThread()) {
            execute(() -> superConnect(clientId, isIpcP2pSdk, callBack));
        } else {
            super.connect(clientId, isIpcP2pSdk, callBack);
        }
    }

    @Override
    public void connect(String clientId, CameraInfoBean config, OperationDelegateCallBack callBack) {
        if (isAsync && isNotInAsyncThread()) {
            execute(() -> superConnect(clientId, config, callBack));
        } else {
            super.connect(clientId, config, callBack);
        }
    }

    @Override
    public void connectWithDevId(String devId, OperationDelegateCallBack callBack) {
        if (isAsync && isNotInAsyncThread()) {
            execute(() -> superConnectWithDevId(devId, callBack));
        } else {
            super.connectWithDevId(devId, callBack);
        }
    }

    @Override
    public void isConnecting(OperationDelegateCallBack callBack) {
        if (isAsync && isNotInAsyncThread()) {
            execute(() -> superIsConnecting(callBack));
        } else {
            callBack.onSuccess(0, 0, "" + super.isConnecting());
        }
    }

    @Override
    public void destroyP2P() {
        if (isAsync && isNotInAsyncThread()) {
            execute(() -> superDestroyP2P());
        } else {
            super.destroyP2P();
        }
    }

    @Override
    public void setSync(Executor executor) {
        userExecutor = executor;
        isAsync = false;
    }


    private void superDestroyP2P() {
        super.destroyP2P();
    }

    private void superIsConnecting(OperationDelegateCallBack callBack) {
        boolean isConnected = super.isConnecting();
        callBack.onSuccess(0, 0, isConnected + "");
    }
}
