/*
 * Adapts one native camera object to the ICameraP2P API. createDevice builds that object, connect
 * opens a session, and the preview, playback, talk, recording, snapshot, SD-card and album methods
 * forward to it. Each method turns the object's synchronous int result and its later callback into
 * OperationDelegateCallBack success or failure calls. Calls must come in order: createDevice, then
 * connect, then the media methods; disconnect or a session-status event resets the shared session,
 * talk and frame state. Frames and events from the engine arrive through the ThingCameraListener
 * methods at the end of the class. From there they go out to weakly held view listeners, the
 * single mOnP2PCameraListener and the listeners list. Most async callbacks are wrapped in weak
 * wrappers that hold this instance.
 */
package com.calverex.smart.camera.ipccamerasdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.base.utils.PreferencesUtil;
import com.calverex.smart.android.camera.sdk.ThingIPCSdk;
import com.calverex.smart.android.camera.sdk.bean.CameraLinkLogBean;
import com.calverex.smart.android.camera.sdk.bean.IPCSnapshotConfig;
import com.calverex.smart.android.common.utils.Base64;
import com.calverex.smart.android.common.utils.SHA256Util;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.audioengine.ThingAudioEngineManager;
import com.calverex.smart.camera.ThingCamera;
import com.calverex.smart.camera.ThingCameraEngine;
import com.calverex.smart.camera.api.ThingCameraConstants;
import com.calverex.smart.camera.api.ThingCameraInterface;
import com.calverex.smart.camera.api.ThingCameraListener;
import com.calverex.smart.camera.base.log.ThingCameraL;
import com.calverex.smart.camera.bean.ThingCameraAudioFrame;
import com.calverex.smart.camera.bean.ThingCameraVideoFrame;
import com.calverex.smart.camera.callback.ThingBaseCallback;
import com.calverex.smart.camera.callback.ThingFileDownloadCallback;
import com.calverex.smart.camera.callback.ThingFinishableCallback;
import com.calverex.smart.camera.callback.ThingProgressiveCallback;
import com.calverex.smart.camera.camerasdk.bean.ThingAudioFrameInfo;
import com.calverex.smart.camera.camerasdk.bean.ThingVideoFrameInfo;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.AbsP2pCameraListener;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.FileDownLoadProgressCallBack;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.FileDownloadFinishCallBack;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.IRegistorIOTCListener;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.ISpeakerEchoProcessor;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OnP2PCameraListener;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.ProgressCallBack;
import com.calverex.smart.camera.chaos.middleware.MiddlewareUtils;
import com.calverex.smart.camera.chaos.middleware.StateServiceUtil;
import com.calverex.smart.camera.ipccamerasdk.bean.AudioParams;
import com.calverex.smart.camera.ipccamerasdk.bean.ConfigCameraBean;
import com.calverex.smart.camera.ipccamerasdk.bean.PlayBackDownloadParam;
import com.calverex.smart.camera.ipccamerasdk.cloud.CloudBusiness;
import com.calverex.smart.camera.ipccamerasdk.http.IHttpProxy;
import com.calverex.smart.camera.ipccamerasdk.p2p.ICameraP2P;
import com.calverex.smart.camera.middleware.AudioRouteManager;
import com.calverex.smart.camera.middleware.CameraHolder;
import com.calverex.smart.camera.middleware.CameraDebugLog;
import com.calverex.smart.camera.middleware.RotatedSnapshot;
import com.calverex.smart.camera.middleware.CameraInit;
import com.calverex.smart.camera.middleware.ErrorLog;
import com.calverex.smart.camera.middleware.EventLogBuilder;
import com.calverex.smart.camera.middleware.LogUtil;
import com.calverex.smart.camera.middleware.NetworkTypeUtils;
import com.calverex.smart.camera.middleware.ResultLog;
import com.calverex.smart.camera.middleware.CameraRecycler;
import com.calverex.smart.camera.middleware.WeakCameraListener;
import com.calverex.smart.camera.middleware.WeakFileDownloadCallback;
import com.calverex.smart.camera.middleware.WeakFinishableCallback;
import com.calverex.smart.camera.middleware.weakref.WeakRefHolder;
import com.calverex.smart.camera.middleware.weakref.WeakThingBaseCallback;
import com.calverex.smart.camera.utils.MediaScannerUtils;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.camera.utils.chaos.MD5Utils;
import com.calverex.smart.camera.utils.chaos.thread.CameraExecutor;
import com.calverex.smart.camera.utils.chaos.thread.UPThreadPoolManager;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * The class implements ThingCameraListener so the camera built in createDevice (through
 * WeakCameraListener) reports frames, audio and session changes back into this instance. It
 * implements WeakRefHolder so addRef and removeRef can keep objects alive in callbackBox.
 */
@Keep
@SuppressLint({"all"})
public class IPCThingP2PCamera implements ICameraP2P, ThingCameraListener, WeakRefHolder {
    private static final int QUERY_RECORD_TIME_SLICE_VERSION_1 = 1;
    private static final int QUERY_RECORD_TIME_SLICE_VERSION_2 = 2;
    private static final int QUERY_RECORD_TIME_SLICE_VERSION_3 = 3;
    // Substituted by connect for an empty client trace id, so link logs and the native connect
    // call never get an empty trace id.
    protected static final String INVALID_ID = "invalid";

    // Preference key read in connect, only when MiddlewareUtils.isDebug() is true, to set the
    // engine's HEVC soft-decode status.
    public static final String SHARE_PERFRENCE_IPC_HEVC_SOFT_DECODE = "ipc_hevc_soft_decode";

    private static final String TAG = "IPCThingP2PCamera";
    // Twenty negative connect results that the plain connect collapses into -3. connect2 passes
    // refineErrorCode=true and keeps the raw value. For example, -52 is reported as -3 through
    // connect and as -52 through connect2.
    protected static final ArrayList<Integer> TimeoutErrorCodes = new ArrayList<>(Arrays.asList(-33, -38, -39, -40, -50, -52, -53, -55, -56, -57, -58, -60, -61, -62, -63, -64, -65, -66, -67, -70));
    // Trace id attached to every link log by sendCameraLinkLog and passed to the native connect.
    // It is null until createDevice reads it from the bean.
    protected String clientTraceId;
    private boolean isInit;
    protected boolean isLan;
    private boolean isStartPreview;
    private ISpeakerEchoProcessor mAudioProcessor;
    protected ConfigCameraBean mBean;
    CloudBusiness mCloudBusiness;
    protected String mDevID;
    protected String mDid;
    // Created lazily by getExecutor and then reused; onSessionStatusChanged posts listener
    // dispatch onto it.
    private Executor mSingleExecutor;
    // Receives a JSON {"videoType":n} each time any playback callback sees EVENT_FRAGMENTCHANGED.
    // When it is null those events are ignored.
    private OperationDelegateCallBack mSlicePlayStartCallBack;
    protected String skills;
    // Native camera created once by createDevice and reused afterwards. Every media method checks
    // it through isCameraCreated before using it.
    protected ThingCameraInterface thingCamera;
    // One frame-info object that onVideoFrameRecved reuses for every frame. Listeners get the same
    // mutable instance each time, so its fields change on the next frame.
    private ThingVideoFrameInfo videoFrameInfo;
    private String videoPath;
    protected boolean isConnecting = false;
    // Defaults to -1 until createDevice or connect copy the bean's type. connect only issues a
    // native connect for types 2 and 4.
    protected int mP2PType = -1;
    // Non-negative only while a session is held. connect sets it from the native result, linkToNvr
    // sets it directly, and disconnect, unLinkToNvr and onSessionStatusChanged set it back to -1.
    // It is passed as the first argument of every callback.
    protected int sessionId = -1;
    // Holds the request id from startVideoTalk or its result handler; stopVideoTalk, disconnect
    // and session changes reset it to -1.
    protected int videoTalkRequestId = -1;
    // Last day key whose fragment query succeeded. Query failures set it to null, so getDayKey can
    // return "", a key, or null.
    protected String mDayKey = "";
    // Last month key whose day query succeeded. A failed query sets it to null.
    private String mMonthKey = "";
    protected String mInitString = "";
    protected String token = "";
    protected String mPid = "";
    protected String cameraConfig = "";
    protected boolean mIsTalking = false;
    protected boolean mIsRecording = false;
    private boolean mIsAudioPlaying = false;
    // Becomes true only when getAudioParams parses a non-null AudioParams. startAudioTalk refuses
    // to start until it is true, and onAudioFrameRecved drops frames until then.
    private boolean initAudioParams = false;
    // Capture sample rate used by audioOpenCapture. It starts at 8000 and is replaced by the
    // device's reported rate once getAudioParams succeeds.
    private int mSampleRateInHZ = 8000;
    private int mChannels = 1;
    // When true and no echo processor is registered, captured talk audio goes to listeners instead
    // of being sent to the device; see onAudioRecordReceived.
    private boolean isEchoData = false;
    protected String localId;
    // View listeners held weakly so a destroyed view is not kept alive. Cleared references stay in
    // the list and are skipped during dispatch.
    private final CopyOnWriteArrayList<WeakReference<IRegistorIOTCListener>> monitorRegistorIOTCListenerWeakList = new CopyOnWriteArrayList<>();
    // Copy-on-write list, so frame dispatch can iterate while other threads register or remove
    // listeners without a ConcurrentModificationException.
    private final CopyOnWriteArrayList<OnP2PCameraListener> listeners = new CopyOnWriteArrayList<>();
    // Set by connect after its null-parameter check. disconnect only calls the native disconnect
    // when this is true, then clears it.
    protected boolean isStartConnect = false;

    // Frame gate shared by onVideoFrameRecved and the start methods. 0 means the next frame is
    // treated as the first; otherwise it holds the last forwarded timestamp. It is reset to 0 by
    // preview, playback, album play or resume, disconnect and session changes.
    private long curr = 0;
    // Marks whether the first local capture frame has been reported to listeners;
    // startVideoCapture, stopVideoCapture, disconnect and session changes clear it.
    private boolean isReceiveLocalFirstFrame = false;
    // Strong references kept for as long as this camera lives, or until removeRef; filled only
    // through addRef.
    private final List<Object> callbackBox = new CopyOnWriteArrayList<>();
    // Cached mute value returned by getMute. It starts as MUTE and changes only when a setMute
    // request succeeds.
    protected int muteState;

    // Runs the middleware init and reports the engine version on each construction; the mute cache
    // starts muted until setMute succeeds.
    public IPCThingP2PCamera() {
        L.i(TAG, "camera new instance, hash=" + this);
        CameraInit.init();
        StateServiceUtil.sendIPCSDKVisionLog(getAPIVersion());
        this.muteState = ThingCameraConstants.MuteStatus.MUTE.value();
    }

    // Empty hook; setMute calls it after the device accepts mute value 0.
    public void audioClose() {
    }

    // Empty hook; setMute calls it after the device accepts a non-zero mute value.
    public void audioOpen() {
    }

    @Override
    public boolean getLinkedToNvr() {
        return false;
    }

    // Only uploads a log entry; the session is not closed here, so disconnect must be called
    // separately.
    @Override
    public void destroyP2P() {
        StateServiceUtil.uploadCameraLog(0, "destroyCamera");
    }

    @Override
    public void destroyCameraView() {
        L.i(TAG, "destroyCameraView, do nothing");
    }

    // Routes audio output through AudioRouteManager: true selects the speaker, false the receiver.
    @Override
    public void setLoudSpeakerStatus(boolean loudSpeaker) {
        MiddlewareUtils.getContext();
        if (loudSpeaker) {
            AudioRouteManager.switchToSpeaker();
            return;
        }
        AudioRouteManager.switchToReceiver();
    }

    @Override
    public void deAllModules() {
    }

    // Creates the executor on first use only, because the assignment sits inside the null check.
    // When the new executor is a CameraExecutor it is also stored on this camera's CameraRecycler
    // holder. Later calls return the same instance.
    @Override
    public Executor getExecutor() {
        if (this.mSingleExecutor == null
                && (this.mSingleExecutor = UPThreadPoolManager.createIPCSDKExecutor(this)) instanceof CameraExecutor) {
            // record the new executor on this camera's holder
            CameraRecycler instance = CameraRecycler.getInstance();
            CameraExecutor executor = (CameraExecutor) this.mSingleExecutor;
            instance.findOrCreateHolder(this).executor = executor;
        }
        return this.mSingleExecutor;
    }

    // Must run before connect: it copies ids, the P2P type and the trace id from the bean,
    // initializes the native P2P layer, and builds the native camera. It reports success
    // synchronously and registers the did and camera on the CameraRecycler holder.
    @Override
    public void createDevice(OperationDelegateCallBack operationCallBack, ConfigCameraBean configCameraBean) {
        // The bean is stored before the null check, so a null bean also clears an earlier one, and
        // a later connect then fails with -1360.
        this.mBean = configCameraBean;
        if (configCameraBean == null) {
            L.e(TAG, "createDevice configCameraBean is null.");
            if (operationCallBack != null) {
                operationCallBack.onFailure(this.sessionId, 0, -1360);
            }
            return;
        }
        this.mDid = configCameraBean.getP2pId();
        this.mDevID = this.mBean.getDevId();
        this.mInitString = this.mBean.getInitString();
        this.mP2PType = this.mBean.getP2pType();
        this.localId = this.mBean.getLocalId();
        // The product id comes from the home data cache. When the device is not cached, mPid keeps
        // its previous value, which starts as "".
        DeviceBean deviceBean = ThingIPCSdk.getHomeProxy().getDataInstance().getDeviceBean(this.mDevID);
        if (deviceBean != null) {
            this.mPid = deviceBean.getProductId();
        }
        this.clientTraceId = this.mBean.getClientTraceId();
        // Native P2P init runs before the camera is created, so createCamera finds an initialized
        // P2P layer.
        initNativeOnce(this.mInitString, this.mP2PType, this.localId);
        L.i(TAG, "createDevice " + this.mDevID + " IPCThingP2PCamera " + this + " Thread " + Thread.currentThread().getName() + " thingCamera =" + this.thingCamera);
        // An existing camera is kept on repeated createDevice calls, so only the first call's did,
        // type and product id shape the native object. The listener is wrapped in
        // WeakCameraListener rather than passed as this.
        if (this.thingCamera == null) {
            this.thingCamera = ThingCamera.createCamera(this.mDid, ThingCameraConstants.P2PType.intToEnum(this.mP2PType), this.mPid, new WeakCameraListener(this));
        }
        StateServiceUtil.uploadCameraLog(0, "createDevice");
        sendCameraLinkLog("app_connect_create_device", 2, "");
        if (operationCallBack != null) {
            operationCallBack.onSuccess(0, 0, "");
        }
        // Registers this camera's did and native camera on the CameraRecycler holder, the same
        // holder that getExecutor fills with the executor.
        CameraHolder holder = CameraRecycler.getInstance().findOrCreateHolder(this);
        holder.did = this.mDid;
        holder.camera = this.thingCamera;
    }

    // Deprecated form that never creates anything; it only reports failure -9999.
    @Override
    @Deprecated
    public void createDevice(OperationDelegateCallBack operationCallBack, int clientType, String... parms) {
        L.e(TAG, "this createDevice is Deprecated.");
        if (operationCallBack != null) {
            operationCallBack.onFailure(this.sessionId, 0, -9999);
        }
    }

    // Plain connect, which collapses the listed timeout codes into -3; see connect(callBack,
    // boolean).
    @Override
    @SuppressLint("MissingPermission")
    public void connect(OperationDelegateCallBack operationCallBack) {
        connect(operationCallBack, false);
    }

    // Same as connect except that negative native results are reported unchanged.
    @Override
    public void connect2(OperationDelegateCallBack operationCallBack) {
        connect(operationCallBack, true);
    }

    // Deprecated form that only reports failure -9999.
    @Override
    @Deprecated
    public void connect(OperationDelegateCallBack operationCallBack, String... parms) {
        L.e(TAG, "this connect is Deprecated.");
        if (operationCallBack != null) {
            operationCallBack.onFailure(this.sessionId, 0, -9999);
        }
    }

    // Opens the native session synchronously on the calling thread. createDevice must have run.
    // The session parameters are read from the bean again, so bean changes made after createDevice
    // take effect here. A non-negative native result becomes sessionId and triggers
    // getAudioParams. A negative one is reported, after remapping unless refineErrorCode is set.
    public void connect(OperationDelegateCallBack operationCallBack, boolean refineErrorCode) {
        sendCameraLinkLog("app_connect_start", 2, "");
        // Without a bean or native camera the call fails with -1360. The start link log has
        // already been sent.
        if (this.mBean == null || this.thingCamera == null) {
            ThingCameraL.i(TAG, this.mDevID + " connect failed params is null");
            if (operationCallBack != null) {
                sendCameraLinkLog("app_connect_fail", 4, "-1360");
                operationCallBack.onFailure(this.sessionId, 0, -1360);
            }
            return;
        }
        // A new CloudBusiness replaces any earlier one on each connect; disconnect destroys it.
        this.mCloudBusiness = new CloudBusiness();
        this.isStartConnect = true;
        String password = this.mBean.getPassword();
        this.mLocalkey = this.mBean.getLocalKey();
        this.mP2PType = this.mBean.getP2pType();
        this.isLan = this.mBean.isLan();
        this.mInitString = this.mBean.getInitString();
        this.clientTraceId = this.mBean.getClientTraceId();
        this.token = this.mBean.getToken();
        // The connect password is the MD5Utils Base64 digest of the bean password, the text "||"
        // and the local key, joined in that order.
        this.mPwd = MD5Utils.md5AsBase64(password + "||" + this.mLocalkey);
        this.skills = this.mBean.getSkill();
        if (MiddlewareUtils.isDebug()) {
            ThingCameraEngine.getInstance().setSoftDecodeStatus(PreferencesUtil.getBoolean(SHARE_PERFRENCE_IPC_HEVC_SOFT_DECODE));
        }
        // The engine's network type is refreshed on every connect from the device's current
        // network state.
        ThingCameraEngine.getInstance().setNetWorkType(ThingCameraConstants.NetWorkType.intToEnum(NetworkTypeUtils.getNetworkType(MiddlewareUtils.getContext())));
        ThingCameraL.i(TAG, this.mDevID + " connect did " + this.mDid + " isLan " + this.isLan + " isConnecting " + this.isConnecting + " Thread:" + Thread.currentThread().getName());
        // Returns with no callback when mDid is null or another connect is still running, so a
        // caller waiting on the callback gets no answer in that case. isStartConnect has already
        // been set.
        if (this.mDid == null || this.isConnecting) {
            return;
        }
        this.isConnecting = true;
        if (TextUtils.isEmpty(this.clientTraceId)) {
            this.clientTraceId = INVALID_ID;
        }
        // Camera config and split-video info are pushed to the native camera before connecting;
        // empty values are skipped.
        this.cameraConfig = this.mBean.getConfigJson();
        if (!TextUtils.isEmpty(this.cameraConfig)) {
            ResultLog.log("setCameraConfig ", this.thingCamera.setCameraConfig(this.cameraConfig), TAG);
        }
        if (!TextUtils.isEmpty(this.mBean.getSplitVideoInfo())) {
            ResultLog.log("setVideoSplitInfo ", this.thingCamera.setVideoSplitInfo(this.mBean.getSplitVideoInfo()), TAG);
        }
        // Type 2 connects with the init string and type 4 with token and skills. The type 4
        // argument list depends on MiddlewareUtils.isSDKConnectOptimize(). For any other type no
        // native call is made, and the current sessionId decides the outcome.
        int i = this.mP2PType;
        if (2 == i) {
            this.sessionId = this.thingCamera.connect("admin", this.mPwd, this.mInitString, this.clientTraceId);
        } else if (4 == i) {
            boolean isSDKConnectOptimize = MiddlewareUtils.isSDKConnectOptimize();
            if (!isSDKConnectOptimize) {
                this.sessionId = this.thingCamera.connect("admin", this.mPwd, this.token, this.skills, this.clientTraceId, this.isLan, 0);
            } else {
                this.sessionId = this.thingCamera.connect("admin", this.mPwd, this.token, this.skills, this.clientTraceId, this.isLan);
            }
            L.i(TAG, this.mDevID + " connect isLan: " + this.isLan + " oPreConnect:" + isSDKConnectOptimize);
        }
        // Cleared right after the synchronous native call, so the isConnecting guard only blocks
        // callers that overlap this method.
        this.isConnecting = false;
        // Audio talk parameters are requested as soon as the session exists, because
        // startAudioTalk fails until they have arrived.
        if (this.sessionId >= 0) {
            getAudioParams();
            CameraDebugLog.log(new StringBuilder().append(this.mDevID).append("connect success ... "), this.sessionId, TAG);
            if (operationCallBack != null) {
                sendCameraLinkLog("app_connect_success", 2, "");
                operationCallBack.onSuccess(this.sessionId, 0, "connect success");
            }
        } else {
            ThingCameraL.i(TAG, this.mDevID + "connect failure, sessionId: " + this.sessionId + " refineErrorCode =" + refineErrorCode);
            sendCameraLinkLog("app_connect_fail", 4, "" + this.sessionId);
            // Example: native -60 with refineErrorCode false becomes sessionId -3, and onFailure
            // receives -3. With refineErrorCode true, onFailure receives -60.
            if (!refineErrorCode && TimeoutErrorCodes.contains(Integer.valueOf(this.sessionId))) {
                this.sessionId = -3;
            }
            if (operationCallBack != null) {
                operationCallBack.onFailure(this.sessionId, 0, this.sessionId);
            }
        }
        StateServiceUtil.uploadCameraLog(this.sessionId, "connect");
    }

    // Non-forced disconnect; see disconnect(boolean, callback).
    @Override
    public void disconnect(OperationDelegateCallBack operationCallBack) {
        disconnect(false, operationCallBack);
    }

    // Closes the native session only if connect got past its parameter check. In every case it
    // then resets the session, talk, recording and frame state and destroys the cloud helper. When
    // no native disconnect runs, the callback is not invoked.
    @Override
    public void disconnect(boolean force, OperationDelegateCallBack operationCallBack) {
        ThingCameraL.i(TAG, this.mDevID + " disconnect ... " + this.sessionId + " isStartConnect:" + this.isStartConnect + " Thread:" + Thread.currentThread().getName() + " force:" + force);
        if (this.mDid != null && this.isStartConnect && this.thingCamera != null) {
            StateServiceUtil.uploadCameraLog(0, "disconnect");
            int disconnect = this.thingCamera.disconnect(force);
            L.i(TAG, this.mDevID + " disconnect ... sessionId " + this.sessionId + " Thread:" + Thread.currentThread().getName() + " ret =" + disconnect);
            if (operationCallBack != null) {
                // The native disconnect result decides the callback: non-negative reports success,
                // and a negative value is passed to onFailure.
                if (disconnect >= 0) {
                    operationCallBack.onSuccess(0, 0, "success");
                } else {
                    ErrorLog.log(new StringBuilder(), this.mDevID, " disconnect failed, ret: ", disconnect, TAG);
                    operationCallBack.onFailure(0, 0, disconnect);
                }
            }
            sendCameraLinkLog("app_connect_disconnect", 2, disconnect + "");
        }
        // The reset runs even when no native disconnect happened, so isConnecting() reports false
        // afterwards.
        this.sessionId = -1;
        this.videoTalkRequestId = -1;
        this.mIsTalking = false;
        this.mIsRecording = false;
        this.isStartConnect = false;
        this.curr = 0L;
        this.isReceiveLocalFirstFrame = false;
        CloudBusiness cloudBusiness = this.mCloudBusiness;
        if (cloudBusiness != null) {
            cloudBusiness.onDestroy();
        }
    }

    // Its body runs on every call; the class-wide lock only serializes concurrent callers across
    // all instances. It does nothing when the P2P SDK is absent. Type 2 also initializes the
    // engine's P2P module with the init string.
    public void initNativeOnce(String initString, int p2pType, String localId) {
        synchronized (IPCThingP2PCamera.class) {
            if (ThingIPCSdk.getP2P() == null) {
                L.e(TAG, " P2P SDK is not exit, please review your code  !!! ");
                return;
            }
            ThingIPCSdk.getP2P().init(localId);
            L.i(TAG, "initNativeOnce " + Thread.currentThread().getName());
            if (2 == p2pType) {
                if (initString != null) {
                    ThingCameraEngine.getInstance().initP2PModule(initString);
                } else {
                    L.e(TAG, " initString is not null, please review your code  !!! ");
                }
            }
        }
    }

    public String getAPIVersion() {
        return ThingCameraEngine.getInstance().getVersion();
    }

    // Registers a view that implements IRegistorIOTCListener for frame delivery. Any other object
    // is only logged with an error.
    @Override
    public void generateCameraView(Object cameraView) {
        L.i(TAG, "generateCameraView " + cameraView);
        if (cameraView instanceof IRegistorIOTCListener) {
            boolean registered = false;
            Iterator<WeakReference<IRegistorIOTCListener>> iterator = this.monitorRegistorIOTCListenerWeakList.iterator();
            // The list is scanned by referent, because addIfAbsent compares WeakReference objects
            // and a new reference never equals an existing one. Without this scan the same view
            // would be added twice.
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                WeakReference<IRegistorIOTCListener> next = iterator.next();
                if (next != null && next.get() != null && cameraView == next.get()) {
                    registered = true;
                    break;
                }
            }
            if (!registered) {
                this.monitorRegistorIOTCListenerWeakList.addIfAbsent(new WeakReference<>((IRegistorIOTCListener) cameraView));
            }
        } else {
            L.e(TAG, "generateCameraView error :-1364");
        }
        StateServiceUtil.uploadCameraLog(0, "generateCameraView");
    }

    // Guard used by the media methods. When the native camera is missing it logs, reports -1360 to
    // a non-null callback, and returns false.
    public boolean isCameraCreated(String operation, OperationDelegateCallBack callBack) {
        if (this.thingCamera == null) {
            L.e(TAG, "camera is not created in " + operation);
            if (callBack != null) {
                callBack.onFailure(this.sessionId, 0, -1360);
                return false;
            }
            return false;
        }
        return true;
    }

    // Callback-free guard for methods that return a value or have no callback.
    public boolean isCameraCreated(String operation) {
        if (this.thingCamera == null) {
            L.e(TAG, "camera is not created in " + operation);
            return false;
        }
        return true;
    }

    @Override
    public void startPreview(final OperationDelegateCallBack callBack) {
        startPreview(ThingCameraConstants.VideoClarityMode.THING_CLARITY_HD.value(), callBack);
    }

    // Starts live video at the given clarity. The native camera answers later through the wrapped
    // callback, and a negative synchronous return is reported at once. The frame gate is reset, so
    // the next frame counts as the first.
    @Override
    public void startPreview(int clarity, final OperationDelegateCallBack callBack) {
        ThingCameraL.i(TAG, EventLogBuilder.append(new StringBuilder(), this.mDevID, " startPreview ...", clarity, " thread=").append(Thread.currentThread().getName()).toString());
        sendCameraLinkLog("app_preview_start", 2, "");
        // A missing session is only logged and link-logged; the call carries on to the native
        // startPreview.
        if (!isConnecting()) {
            LogUtil.log(new StringBuilder(), this.mDevID, " no need preview", TAG);
            sendCameraLinkLog("app_preview_fail", 4, "-1362");
        }
        this.curr = 0L;
        StateServiceUtil.uploadCameraLog(0, "preview");
        if (!isCameraCreated("startPreview", callBack)) {
            sendCameraLinkLog("app_preview_fail", 4, "-1360");
            return;
        }
        int startPreview = this.thingCamera.startPreview(clarity, new WeakThingBaseCallback(this, new ThingBaseCallback() {
            @Override
            public void onResponse(String data, int errCode) {
                if (errCode >= 0) {
                    ThingCameraL.i(TAG, IPCThingP2PCamera.this.mDevID + " startPreview ... onSuccess");
                    IPCThingP2PCamera.this.sendCameraLinkLog("app_preview_success", 2, "");
                    if (callBack != null) {
                        callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, data);
                    }
                } else {
                    ThingCameraL.i(TAG, EventLogBuilder.append(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " startPreview ... onFailure, errCode: ", errCode, ", sessionId: ").append(IPCThingP2PCamera.this.sessionId).toString());
                    IPCThingP2PCamera.this.sendCameraLinkLog("app_preview_fail", 4, "" + errCode);
                    if (callBack != null) {
                        callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                    }
                }
                StateServiceUtil.uploadCameraLog(errCode, "preview");
            }
        }));
        ErrorLog.log(new StringBuilder(), this.mDevID, " startPreview ret = ", startPreview, TAG);
        // A negative synchronous result is reported to the callback straight away, separately from
        // the async onResponse path.
        if (startPreview < 0) {
            sendCameraLinkLog("app_preview_fail", 4, startPreview + "");
            if (callBack != null) {
                callBack.onFailure(this.sessionId, 0, startPreview);
            }
        }
    }

    // Returns the native synchronous result, or -1 without a native camera; the callback is filled
    // later by the async response.
    @Override
    public int stopPreview(final OperationDelegateCallBack callBack) {
        L.i(TAG, this.mDevID + " stopPreview ... thread=" + Thread.currentThread().getName());
        if (!isCameraCreated("stopPreview", callBack)) {
            return -1;
        }
        int stopPreview = this.thingCamera.stopPreview(new WeakThingBaseCallback(this, new ThingBaseCallback() {
            @Override
            public void onResponse(String data, int errCode) {
                if (errCode >= 0) {
                    LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " stopPlay onSuccess", TAG);
                    if (callBack != null) {
                        callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, data);
                    }
                } else {
                    L.i(TAG, IPCThingP2PCamera.this.mDevID + " stopPlay onFailure, sessionId: " + IPCThingP2PCamera.this.sessionId + ", errCode: " + errCode);
                    if (callBack != null) {
                        callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                    }
                }
                StateServiceUtil.uploadCameraLog(errCode, "stopPreview");
            }
        }));
        L.i(TAG, this.mDevID + " stopPreview ret =" + stopPreview);
        sendCameraLinkLog("app_preview_stop", 2, stopPreview + "");
        return stopPreview;
    }

    // Plays SD-card recording between startTime and stopTime, starting at playTime. callBack gets
    // the start result and finishCallBack gets the end of playback. Fragment-change events go to
    // mSlicePlayStartCallBack.
    @Override
    public void startPlayBack(int startTime, int stopTime, int playTime, final OperationDelegateCallBack callBack, final OperationDelegateCallBack finishCallBack) {
        L.i(TAG, EventLogBuilder.append(new StringBuilder(), this.mDevID, " startPlayBack ...startTime=", startTime, " stopTime=").append(stopTime).append(" playTime=").append(playTime).toString());
        sendCameraLinkLog("app_playback_start", 2, "");
        if (!isCameraCreated("startPlayBack", callBack)) {
            sendCameraLinkLog("app_playback_fail", 4, "-1360");
            return;
        }
        this.curr = 0L;
        WeakFinishableCallback weakFinishableCallback = new WeakFinishableCallback(this, new ThingFinishableCallback() {
            @Override
            public void onEvent(int eventType, int eventInfo, int videoType, String jsonData) {
                // Only EVENT_FRAGMENTCHANGED is handled; every other event type is ignored.
                if (eventType == ThingCameraConstants.EventType.EVENT_FRAGMENTCHANGED.value()) {
                    CameraDebugLog.log(EventLogBuilder.append(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " startPlayBack onEvent eventType:", eventType, "videoType:"), videoType, TAG);
                    if (IPCThingP2PCamera.this.mSlicePlayStartCallBack != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("videoType", Integer.valueOf(videoType));
                        IPCThingP2PCamera.this.mSlicePlayStartCallBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, jsonObject.toJSONString());
                    }
                }
            }

            @Override
            public void onFinished(String responseJson, int errCode) {
                if (errCode >= 0) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(IPCThingP2PCamera.this.mDevID).append(" finishPlayBack success ").append(responseJson).append(" errCode:");
                    CameraDebugLog.log(builder, errCode, TAG);
                    if (finishCallBack != null) {
                        // A finish code of 1 is reported as the text "FragmentEnd". Other
                        // non-negative codes pass the native response JSON through.
                        if (errCode == 1) {
                            IPCThingP2PCamera.this.sendCameraLinkLog("app_playback_fragment_over", 2, "");
                            finishCallBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, "FragmentEnd");
                        } else {
                            IPCThingP2PCamera.this.sendCameraLinkLog("app_playback_sdk_over", 2, "");
                            finishCallBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, responseJson);
                        }
                    }
                } else {
                    ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " finishPlayBack onFailure ", errCode, TAG);
                    if (finishCallBack != null) {
                        finishCallBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                    }
                }
                StateServiceUtil.uploadCameraLog(errCode, "finishPlayBack");
            }

            @Override
            public void onResponse(String responseJson, int errCode) {
                if (errCode >= 0) {
                    L.i(TAG, EventLogBuilder.append(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " startPlayBack success errCode:", errCode, " msg:").append(responseJson).toString());
                    IPCThingP2PCamera.this.sendCameraLinkLog("app_playback_success", 2, "");
                    if (callBack != null) {
                        callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, responseJson);
                    }
                } else {
                    ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " startPlayBack onFailure ", errCode, TAG);
                    IPCThingP2PCamera.this.sendCameraLinkLog("app_playback_fail", 4, "" + errCode);
                    if (callBack != null) {
                        callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                    }
                }
                StateServiceUtil.uploadCameraLog(errCode, "startPlayBack");
            }
        });
        int startPlayBack = this.thingCamera.startPlayBack(startTime, stopTime, playTime, weakFinishableCallback);
        ErrorLog.log(new StringBuilder(), this.mDevID, " startPlayBack ret =", startPlayBack, TAG);
        if (startPlayBack < 0) {
            sendCameraLinkLog("app_playback_fail", 4, startPlayBack + "");
            if (callBack != null) {
                callBack.onFailure(this.sessionId, 0, startPlayBack);
            }
        }
    }

    // Same flow as startPlayBack, but through the native V2 playback call.
    @Override
    public void startPlayBackWithEncryption(int start, int end, int playTime, final OperationDelegateCallBack callBack, final OperationDelegateCallBack finishCallBack) {
        L.i(TAG, EventLogBuilder.append(new StringBuilder(), this.mDevID, " startPlayBackWithEncryption ...startTime=", start, " stopTime=").append(end).append(" playTime=").append(playTime).toString());
        sendCameraLinkLog("app_playback_start", 2, "");
        if (!isCameraCreated("startPlayBackWithEncryption", callBack)) {
            sendCameraLinkLog("app_playback_fail", 4, "-1360");
            return;
        }
        this.curr = 0L;
        WeakFinishableCallback weakFinishableCallback = new WeakFinishableCallback(this, new ThingFinishableCallback() {
            @Override
            public void onEvent(int eventType, int eventInfo, int videoType, String jsonData) {
                if (eventType == ThingCameraConstants.EventType.EVENT_FRAGMENTCHANGED.value() && IPCThingP2PCamera.this.mSlicePlayStartCallBack != null) {
                    L.i(TAG, EventLogBuilder.append(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " startPlayBack onEvent eventType:", eventType, "videoType:").append(videoType).toString());
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("videoType", Integer.valueOf(videoType));
                    IPCThingP2PCamera.this.mSlicePlayStartCallBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, jsonObject.toJSONString());
                }
            }

            @Override
            public void onFinished(String responseJson, int errCode) {
                if (errCode >= 0) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(IPCThingP2PCamera.this.mDevID).append(" finishPlayBack success ").append(responseJson).append(" errCode:");
                    CameraDebugLog.log(builder, errCode, TAG);
                    if (finishCallBack != null) {
                        if (errCode == 1) {
                            IPCThingP2PCamera.this.sendCameraLinkLog("app_playback_fragment_over", 2, "");
                            finishCallBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, "FragmentEnd");
                        } else {
                            IPCThingP2PCamera.this.sendCameraLinkLog("app_playback_sdk_over", 2, "");
                            finishCallBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, responseJson);
                        }
                    }
                } else {
                    ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " finishPlayBack onFailure ", errCode, TAG);
                    if (finishCallBack != null) {
                        finishCallBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                    }
                }
                StateServiceUtil.uploadCameraLog(errCode, "finishPlayBack");
            }

            @Override
            public void onResponse(String responseJson, int errCode) {
                if (errCode >= 0) {
                    L.i(TAG, EventLogBuilder.append(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " startPlayBack success errCode\uff1a", errCode, " msg:").append(responseJson).toString());
                    IPCThingP2PCamera.this.sendCameraLinkLog("app_playback_success", 2, "");
                    if (callBack != null) {
                        callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, responseJson);
                    }
                } else {
                    ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " startPlayBack onFailure ", errCode, TAG);
                    IPCThingP2PCamera.this.sendCameraLinkLog("app_playback_fail", 4, "" + errCode);
                    if (callBack != null) {
                        callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                    }
                }
                StateServiceUtil.uploadCameraLog(errCode, "startPlayBack");
            }
        });
        int startPlayBackV2 = this.thingCamera.startPlayBackV2(start, end, playTime, weakFinishableCallback);
        ErrorLog.log(new StringBuilder(), this.mDevID, " startPlayBackWithEncryption ret =", startPlayBackV2, TAG);
        if (startPlayBackV2 < 0) {
            sendCameraLinkLog("app_playback_fail", 4, startPlayBackV2 + "");
            if (callBack != null) {
                callBack.onFailure(this.sessionId, 0, startPlayBackV2);
            }
        }
    }

    // Starts playback from a fragment list. With encryption, only the first fragment's bounds go
    // to the V2 call. Without it, the whole JSON and mode go to the plain call.
    @Override
    public void startPlayBack(int playTime, int mode, String jsonTimeFragments, boolean encryption, final OperationDelegateCallBack callBack, final OperationDelegateCallBack finishCallBack) {
        L.i(TAG, EventLogBuilder.append(new StringBuilder(), this.mDevID, " startPlayBack ...  playTime=", playTime, "  mode=").append(mode).append(" jsonTimeFragments=").append(jsonTimeFragments).append(" encryption=").append(encryption).toString());
        sendCameraLinkLog("app_playback_start", 2, "");
        sendCameraLinkLog("app_playback_mode", 2, mode + "");
        if (!isCameraCreated("startPlayBack", callBack)) {
            sendCameraLinkLog("app_playback_fail", 4, "-1360");
            return;
        }
        this.curr = 0L;
        WeakFinishableCallback weakFinishableCallback = new WeakFinishableCallback(this, new ThingFinishableCallback() {
            @Override
            public void onEvent(int eventType, int eventInfo, int videoType, String jsonData) {
                if (eventType == ThingCameraConstants.EventType.EVENT_FRAGMENTCHANGED.value() && IPCThingP2PCamera.this.mSlicePlayStartCallBack != null) {
                    L.i(TAG, EventLogBuilder.append(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " startPlayBack onEvent eventType:", eventType, "videoType:").append(videoType).toString());
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("videoType", Integer.valueOf(videoType));
                    IPCThingP2PCamera.this.mSlicePlayStartCallBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, jsonObject.toJSONString());
                }
            }

            @Override
            public void onFinished(String responseJson, int errCode) {
                if (errCode >= 0) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(IPCThingP2PCamera.this.mDevID).append(" finishPlayBack success ").append(responseJson).append(":");
                    CameraDebugLog.log(builder, errCode, TAG);
                    if (finishCallBack != null) {
                        if (errCode == 1) {
                            IPCThingP2PCamera.this.sendCameraLinkLog("app_playback_fragment_over", 2, "");
                            finishCallBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, "FragmentEnd");
                        } else {
                            IPCThingP2PCamera.this.sendCameraLinkLog("app_playback_sdk_over", 2, "");
                            finishCallBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, responseJson);
                        }
                    }
                } else {
                    ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " finishPlayBack onFailure ", errCode, TAG);
                    if (finishCallBack != null) {
                        finishCallBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                    }
                }
                StateServiceUtil.uploadCameraLog(errCode, "finishPlayBack");
            }

            @Override
            public void onResponse(String responseJson, int errCode) {
                if (errCode >= 0) {
                    L.i(TAG, EventLogBuilder.append(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " startPlayBack success errCode :", errCode, " msg:").append(responseJson).toString());
                    IPCThingP2PCamera.this.sendCameraLinkLog("app_playback_success", 2, "");
                    if (callBack != null) {
                        callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, responseJson);
                    }
                } else {
                    ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " startPlayBack onFailure ", errCode, TAG);
                    IPCThingP2PCamera.this.sendCameraLinkLog("app_playback_fail", 4, "" + errCode);
                    if (callBack != null) {
                        callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                    }
                }
                StateServiceUtil.uploadCameraLog(errCode, "startPlayBack");
            }
        });
        // Reads fragments[0] and clamps playTime into it. Example: start 100, end 200 and playTime
        // 50 give playTime 100; playTime 150 is kept. If parsing throws, end becomes 0 and start
        // keeps whatever was read before the failure, which is 0 when nothing was read.
        int fragmentStart = 0;
        int fragmentEnd;
        try {
            JSONObject jsonObject = JSON.parseObject(jsonTimeFragments, JSONObject.class).getJSONArray("fragments").getJSONObject(0);
            fragmentStart = jsonObject.getInteger("start");
            fragmentEnd = jsonObject.getInteger("end");
            // keep the play time inside the first fragment
            if (playTime < fragmentStart || playTime > fragmentEnd) {
                playTime = fragmentStart;
            }
        } catch (Exception e) {
            L.e(TAG, "startPlayBack Exception:" + e.getMessage());
            fragmentEnd = 0;
        }
        int startPlayBackV2;
        // encryption picks the V2 call with the parsed bounds. Otherwise the unclamped-JSON path
        // receives the clamped playTime plus the original JSON.
        if (encryption) {
            startPlayBackV2 = this.thingCamera.startPlayBackV2(fragmentStart, fragmentEnd, playTime, weakFinishableCallback);
        } else {
            startPlayBackV2 = this.thingCamera.startPlayBack(playTime, mode, jsonTimeFragments, weakFinishableCallback);
        }
        ErrorLog.log(new StringBuilder(), this.mDevID, " startPlayBack ret =", startPlayBackV2, TAG);
        if (startPlayBackV2 < 0) {
            sendCameraLinkLog("app_playback_fail", 4, startPlayBackV2 + "");
            if (callBack != null) {
                callBack.onFailure(this.sessionId, 0, startPlayBackV2);
            }
        }
    }

    // Stops playback. The speed is first reset to 1 with no callback, so the next playback does
    // not inherit a changed speed.
    @Override
    public void stopPlayBack(final OperationDelegateCallBack callBack) {
        LogUtil.log(new StringBuilder(), this.mDevID, " stopPlayback ...", TAG);
        sendCameraLinkLog("app_playback_stop", 2, "");
        if (!isCameraCreated("stopPlayBack", callBack)) {
            return;
        }
        setPlayBackSpeed(1, null);
        int stopPlayBack = this.thingCamera.stopPlayBack(new WeakThingBaseCallback(this, new ThingBaseCallback() {
            @Override
            public void onResponse(String responseJson, int errCode) {
                if (errCode >= 0) {
                    LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " stopPlayback onSuccess", TAG);
                    if (callBack != null) {
                        callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, responseJson);
                    }
                } else {
                    ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " stopPlayback onFailure ", errCode, TAG);
                    if (callBack != null) {
                        callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                    }
                }
                StateServiceUtil.uploadCameraLog(errCode, "stopPlayback");
            }
        }));
        // Any non-zero synchronous result, positive ones included, is reported as failure. Here
        // the second argument is -1 rather than 0.
        if (stopPlayBack != 0 && callBack != null) {
            callBack.onFailure(this.sessionId, -1, stopPlayBack);
            L.i(TAG, this.mDevID + " ret != 0, onFailure");
            StateServiceUtil.uploadCameraLog(stopPlayBack, "stopPlayback");
        }
        ErrorLog.log(new StringBuilder(), this.mDevID, " stopPlayback ret =", stopPlayBack, TAG);
    }

    // Synchronous pause: the native result decides the callback at once, tagged with 10008 as the
    // second argument and, on success, as the data.
    @Override
    public void pausePlayBack(final OperationDelegateCallBack callBack) {
        L.i(TAG, "pausePlayBack ...");
        if (!isCameraCreated("pausePlayBack", callBack)) {
            return;
        }
        int pausePlayBack = this.thingCamera.pausePlayBack();
        ErrorLog.log(new StringBuilder(), this.mDevID, " pausePlayBack ret =", pausePlayBack, TAG);
        if (pausePlayBack >= 0) {
            if (callBack != null) {
                callBack.onSuccess(this.sessionId, 10008, "10008");
            }
        } else if (callBack != null) {
            callBack.onFailure(this.sessionId, 10008, pausePlayBack);
        }
        StateServiceUtil.uploadCameraLog(pausePlayBack, "pausePlayback");
    }

    // Synchronous resume mirroring pausePlayBack, tagged with 10009.
    @Override
    public void resumePlayBack(final OperationDelegateCallBack callBack) {
        L.i(TAG, "resumePlayBack ...");
        if (!isCameraCreated("resumePlayBack", callBack)) {
            return;
        }
        int resumePlayBack = this.thingCamera.resumePlayBack();
        ErrorLog.log(new StringBuilder(), this.mDevID, " resumePlayBack ret =", resumePlayBack, TAG);
        if (resumePlayBack >= 0) {
            if (callBack != null) {
                callBack.onSuccess(this.sessionId, 10009, "10009");
            }
        } else if (callBack != null) {
            callBack.onFailure(this.sessionId, 10009, resumePlayBack);
        }
        StateServiceUtil.uploadCameraLog(resumePlayBack, "resumePlayback");
    }

    // Sets the playback speed asynchronously. A non-zero synchronous result also reports failure,
    // so a caller can get onFailure before or alongside the async answer.
    @Override
    public void setPlayBackSpeed(int speed, final OperationDelegateCallBack callBack) {
        if (isCameraCreated("setPlayBackSpeed", callBack)) {
            int playBackSpeed = this.thingCamera.setPlayBackSpeed(speed, new WeakThingBaseCallback(this, new ThingBaseCallback() {
                @Override
                public void onResponse(String data, int errCode) {
                    if (errCode >= 0) {
                        LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " setPlayBackSpeed success", TAG);
                        if (callBack != null) {
                            callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, data);
                        }
                    } else {
                        ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " setPlayBackSpeed onFailure ", errCode, TAG);
                        if (callBack != null) {
                            callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                        }
                    }
                    StateServiceUtil.uploadCameraLog(errCode, "setPlayBackSpeed");
                }
            }));
            ErrorLog.log(new StringBuilder(), this.mDevID, " setPlayBackSpeed ret...", playBackSpeed, TAG);
            if (playBackSpeed != 0 && callBack != null) {
                callBack.onFailure(this.sessionId, 0, playBackSpeed);
            }
        }
    }

    // Returns the cached value from the last successful setMute; playMode is not consulted.
    @Override
    public int getMute(ICameraP2P.PLAYMODE playMode) {
        return this.muteState;
    }

    // Sends a mute change to the device. The cache and the local audio route change only after the
    // device accepts it.
    @Override
    public void setMute(ICameraP2P.PLAYMODE playMode, final int muteValue, final OperationDelegateCallBack callBack) {
        if (!isCameraCreated("setMute", callBack)) {
            return;
        }
        L.i(TAG, "device info(" + Build.MANUFACTURER + ':' + Build.PRODUCT + ':' + Build.MODEL + ')');
        // A few listed device models get audio source 6 set on the audio engine before every mute
        // change.
        if (Build.MODEL.equals("Redmi K30") || Build.MODEL.contains("Pixel 4") || Build.MODEL.contains("Pixel 5")) {
            ThingAudioEngineManager.Builder().setAudioSource(6);
        }
        this.thingCamera.setMute(muteValue, new WeakThingBaseCallback(this, new ThingBaseCallback() {
            @Override
            public void onResponse(String data, int errCode) {
                if (errCode >= 0) {
                    // The cache is updated only on success, so getMute keeps the old value after a
                    // failed request.
                    IPCThingP2PCamera.this.muteState = muteValue;
                    CameraDebugLog.log(new StringBuilder().append(IPCThingP2PCamera.this.mDevID).append(" setMuteValue success ==="), muteValue, TAG);
                    // Value 0 opens audio and picks mode 3 while talking or mode 0 otherwise. A
                    // non-zero value releases audio unless a talk is running, in which case mode 3
                    // is kept.
                    if (muteValue == 0) {
                        IPCThingP2PCamera.this.audioOpen();
                        IPCThingP2PCamera.this.mIsAudioPlaying = true;
                        boolean isTalking = IPCThingP2PCamera.this.mIsTalking;
                        MiddlewareUtils.getContext();
                        if (isTalking) {
                            AudioRouteManager.applyAudioMode(3);
                        } else {
                            AudioRouteManager.applyAudioMode(0);
                        }
                    } else {
                        IPCThingP2PCamera.this.mIsAudioPlaying = false;
                        boolean isTalking = IPCThingP2PCamera.this.mIsTalking;
                        MiddlewareUtils.getContext();
                        if (!isTalking) {
                            AudioRouteManager.releaseAudio();
                        } else {
                            AudioRouteManager.applyAudioMode(3);
                        }
                        IPCThingP2PCamera.this.audioClose();
                    }
                    LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " setMuteValue success callback", TAG);
                    if (callBack != null) {
                        callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, String.valueOf(muteValue));
                    }
                } else {
                    ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " setMuteValue onFailure ", errCode, TAG);
                    if (callBack != null) {
                        callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                    }
                }
                StateServiceUtil.uploadCameraLog(errCode, "mute");
            }
        }));
    }

    @Override
    @Deprecated
    public void setRecordMute(ICameraP2P.PLAYMODE playMode) {
    }

    // Starts two-way audio. It needs audio params from getAudioParams; on success it marks talking
    // and starts local capture.
    @Override
    public void startAudioTalk(final OperationDelegateCallBack callBack) {
        LogUtil.log(new StringBuilder(), this.mDevID, " startAudioTalk start", TAG);
        // Without params it requests them and fails with -1363 at once, so the caller must retry
        // after the params arrive.
        if (!this.initAudioParams) {
            getAudioParams();
            if (callBack != null) {
                callBack.onFailure(this.sessionId, 0, -1363);
                return;
            }
            return;
        }
        if (isCameraCreated("startAudioTalk", callBack)) {
            int startAudioTalk = this.thingCamera.startAudioTalk(new WeakThingBaseCallback(this, new ThingBaseCallback() {
                @Override
                public void onResponse(String data, int errCode) {
                    if (errCode >= 0) {
                        LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " startAudioTalk onSuccess", TAG);
                        // mIsTalking is set before capture starts, so audioOpenCapture picks mode
                        // 3 and onAudioRecordReceived stops dropping captured buffers.
                        IPCThingP2PCamera.this.mIsTalking = true;
                        IPCThingP2PCamera.this.audioOpenCapture();
                        if (callBack != null) {
                            callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, "");
                        }
                    } else {
                        ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " startAudioTalk onFailure ", errCode, TAG);
                        IPCThingP2PCamera.this.mIsTalking = false;
                        if (callBack != null) {
                            callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                        }
                    }
                    StateServiceUtil.uploadCameraLog(errCode, "talk");
                }
            }));
            ErrorLog.log(new StringBuilder(), this.mDevID, " startAudioTalk ret = ", startAudioTalk, TAG);
        }
    }

    // Stops talk synchronously and restores the audio route according to the cached mute value. It
    // returns the native result, or -1 without a camera.
    @Override
    public int stopAudioTalk(final OperationDelegateCallBack callBack) {
        if (!isCameraCreated("stopAudioTalk", callBack)) {
            return -1;
        }
        int audioTalk = this.thingCamera.stopAudioTalk();
        if (audioTalk >= 0) {
            LogUtil.log(new StringBuilder(), this.mDevID, " stopAudioTalk onSuccess", TAG);
            this.mIsTalking = false;
            int mute = getMute(ICameraP2P.PLAYMODE.LIVE);
            MiddlewareUtils.getContext();
            // Mute value 1 releases audio; any other cached value goes back to mode 0.
            if (mute == 1) {
                AudioRouteManager.releaseAudio();
            } else {
                AudioRouteManager.applyAudioMode(0);
            }
            if (callBack != null) {
                callBack.onSuccess(this.sessionId, 0, "");
            }
        } else {
            ErrorLog.log(new StringBuilder(), this.mDevID, " stopAudioTalk onFailure ", audioTalk, TAG);
            if (callBack != null) {
                callBack.onFailure(this.sessionId, 0, audioTalk);
            }
        }
        // Local capture is stopped whatever the native stop returned.
        audioCloseCapature();
        StateServiceUtil.uploadCameraLog(audioTalk, "stopTalk");
        return audioTalk;
    }

    @Override
    public boolean isTalking() {
        return this.mIsTalking;
    }

    @Override
    public boolean isRecording() {
        return this.mIsRecording;
    }

    // Asks the device which days of a month have recordings. The month key is the year digits plus
    // a two-digit month.
    @Override
    public void queryRecordDaysByMonth(int year, int month, final OperationDelegateCallBack callBack) {
        final String monthKey;
        sendCameraLinkLog("app_playback_get_date", 2, "");
        String yearStr = String.valueOf(year);
        // Months below 10 get a leading zero: month 3 yields the year string followed by "03", and
        // month 11 yields the year string followed by "11".
        if (month < 10) {
            monthKey = yearStr + "0" + String.valueOf(month);
        } else {
            monthKey = yearStr + String.valueOf(month);
        }
        // An empty mDid fails with -1310 before any camera check.
        if (TextUtils.isEmpty(this.mDid)) {
            if (callBack != null) {
                callBack.onFailure(this.sessionId, 0, -1310);
            }
            L.e(TAG, "queryRecordDaysByMonth mDid err");
        } else if (isCameraCreated("queryRecordDaysByMonth", callBack)) {
            int recordDaysByMonth = this.thingCamera.getRecordDaysByMonth(monthKey, new WeakThingBaseCallback(this, new ThingBaseCallback() {
                @Override
                public void onResponse(String data, int errCode) {
                    if (errCode >= 0) {
                        L.i(TAG, IPCThingP2PCamera.this.mDevID + " getRecordDaysByMonth onSuccess " + data);
                        // The key is kept only on success and cleared to null on failure, so
                        // getMonthKey reflects the last answer.
                        IPCThingP2PCamera.this.mMonthKey = monthKey;
                        if (callBack != null) {
                            callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, data);
                        }
                    } else {
                        ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " getRecordDaysByMonth onFailure ", errCode, TAG);
                        IPCThingP2PCamera.this.sendCameraLinkLog("app_playback_get_date_fail", 4, "" + errCode);
                        IPCThingP2PCamera.this.mMonthKey = null;
                        if (callBack != null) {
                            callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                        }
                    }
                    StateServiceUtil.uploadCameraLog(errCode, "SDRecordDays");
                }
            }));
            ErrorLog.log(new StringBuilder(), this.mDevID, " queryRecordDaysByMonth ret ", recordDaysByMonth, TAG);
        }
    }

    // Queries one day's recording fragments. The day key is the month key plus a two-digit day, so
    // day 7 appends "07".
    @Override
    public void queryRecordTimeSliceByDay(int year, int monthOfYear, int dayOfMonth, final OperationDelegateCallBack callBack) {
        String monthKey;
        String dayKey;
        LogUtil.log(new StringBuilder(), this.mDevID, " queryRecordTimeSliceByDay enter...", TAG);
        sendCameraLinkLog("app_playback_get_data_byday", 2, "");
        String yearStr = String.valueOf(year);
        if (monthOfYear < 10) {
            monthKey = yearStr + "0" + String.valueOf(monthOfYear);
        } else {
            monthKey = yearStr + String.valueOf(monthOfYear);
        }
        if (dayOfMonth < 10) {
            dayKey = monthKey + "0" + String.valueOf(dayOfMonth);
        } else {
            dayKey = monthKey + String.valueOf(dayOfMonth);
        }
        if (isCameraCreated("queryRecordTimeSliceByDay", callBack)) {
            WeakThingBaseCallback weakThingBaseCallback = new WeakThingBaseCallback(this, new ThingBaseCallback() {
                @Override
                public void onResponse(String data, int errCode) {
                    if (errCode >= 0) {
                        L.i(TAG, IPCThingP2PCamera.this.mDevID + " getRecordFragmentsByDay onSuccess " + data);
                        // mDayKey tracks the last successful day query and becomes null on
                        // failure, the same as in the other day queries.
                        IPCThingP2PCamera.this.mDayKey = dayKey;
                        if (callBack != null) {
                            callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, data);
                        }
                    } else {
                        ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " getRecordFragmentsByDay onFailure ===", errCode, TAG);
                        IPCThingP2PCamera.this.sendCameraLinkLog("app_playback_get_data_byday_fail", 4, "" + errCode);
                        if (callBack != null) {
                            callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                        }
                        IPCThingP2PCamera.this.mDayKey = null;
                    }
                    StateServiceUtil.uploadCameraLog(errCode, "SDRecordFragment");
                }
            });
            int recordFragmentsByDay = this.thingCamera.getRecordFragmentsByDay(dayKey, weakThingBaseCallback);
            ErrorLog.log(new StringBuilder(), this.mDevID, " queryRecordTimeSliceByDay ret =", recordFragmentsByDay, TAG);
        }
    }

    // Version 2 query. The encryption flag true is only logged, because the V2 native call takes
    // no flag.
    @Override
    public void queryRecordTimeSliceByDayWithEncryption(int year, int month, int day, OperationDelegateCallBack callBack) {
        queryRecordTimeSliceByDayByVersion(2, year, month, day, true, callBack);
    }

    // Version 3 query, passing the encryption flag through to the native V3 call.
    @Override
    public void queryRecordTimeSliceByDayV3(int year, int month, int day, boolean encryption, OperationDelegateCallBack callBack) {
        queryRecordTimeSliceByDayByVersion(3, year, month, day, encryption, callBack);
    }

    // Builds the day key the same way as the other queries and hands the response to
    // RecordFragmentCallback, which receives this camera, the key and the caller's callback.
    private void queryRecordTimeSliceByDayByVersion(int version, int year, int month, int day, boolean encryption, final OperationDelegateCallBack callBack) {
        String monthKey;
        String dayKey;
        L.i(TAG, EventLogBuilder.append(new StringBuilder(), this.mDevID, " queryRecordTimeSliceByDayByVersion enter..., version=", version, ",encryption=").append(encryption).toString());
        String yearStr = String.valueOf(year);
        if (month < 10) {
            monthKey = yearStr + "0" + String.valueOf(month);
        } else {
            monthKey = yearStr + String.valueOf(month);
        }
        if (day < 10) {
            dayKey = monthKey + "0" + String.valueOf(day);
        } else {
            dayKey = monthKey + String.valueOf(day);
        }
        if (!isCameraCreated("queryRecordTimeSliceByDay", callBack)) {
            return;
        }
        WeakThingBaseCallback weakThingBaseCallback = new WeakThingBaseCallback(this, new RecordFragmentCallback(this, dayKey, callBack));
        // Only version 3 forwards encryption; any other version value uses the V2 call.
        int recordFragmentsByDayV2 = version == 3 ? this.thingCamera.getRecordFragmentsByDayV3(dayKey, weakThingBaseCallback, encryption)
                : this.thingCamera.getRecordFragmentsByDayV2(dayKey, weakThingBaseCallback);
        L.i(TAG, EventLogBuilder.append(new StringBuilder(), this.mDevID, " queryRecordTimeSliceByDayByVersion ret =", recordFragmentsByDayV2, ", version=").append(version).append(",encryption=").append(encryption).toString());
    }

    // Pages through a day's event fragments. pageId goes straight to the native call, and the day
    // key is built with zero padding.
    @Override
    public void queryEventRecordTimeSliceByDay(int year, int month, int day, final int pageId, final OperationDelegateCallBack callBack) {
        String monthKey;
        String dayKey;
        String yearStr = String.valueOf(year);
        if (month < 10) {
            monthKey = yearStr + "0" + String.valueOf(month);
        } else {
            monthKey = yearStr + String.valueOf(month);
        }
        if (day < 10) {
            dayKey = monthKey + "0" + String.valueOf(day);
        } else {
            dayKey = monthKey + String.valueOf(day);
        }
        L.i(TAG, EventLogBuilder.append(new StringBuilder(), this.mDevID, " getRecordEventFragmentsByDayAndPageId page=", pageId, " dayStr=").append(dayKey).toString());
        if (isCameraCreated("queryEventRecordTimeSliceByDay", callBack)) {
            int recordEventFragmentsByDayAndPageId = this.thingCamera.getRecordEventFragmentsByDayAndPageId(dayKey, pageId, new WeakThingBaseCallback(this, new ThingBaseCallback() {
                @Override
                public void onResponse(String data, int errCode) {
                    if (errCode >= 0) {
                        L.i(TAG, IPCThingP2PCamera.this.mDevID + " getRecordEventFragmentsByDayAndPageId onSuccess " + data);
                        IPCThingP2PCamera.this.mDayKey = dayKey;
                        if (callBack != null) {
                            callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, data);
                        }
                    } else {
                        ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " getRecordEventFragmentsByDayAndPageId onFailure ===", errCode, TAG);
                        if (callBack != null) {
                            callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                        }
                        IPCThingP2PCamera.this.mDayKey = null;
                    }
                    StateServiceUtil.uploadCameraLog(errCode, "SDRecordEventFragment");
                }
            }));
            CameraDebugLog.log(EventLogBuilder.append(new StringBuilder(), this.mDevID, " getRecordEventFragmentsByDayAndPageId ret =", recordEventFragmentsByDayAndPageId, " page="), pageId, TAG);
        }
    }

    // Paged form of the day fragment query; on success it records the day key the same way.
    @Override
    public void queryRecordTimeSliceByDay(int year, int month, int day, final int pageId, final OperationDelegateCallBack callBack) {
        String monthKey;
        String dayKey;
        String yearStr = String.valueOf(year);
        if (month < 10) {
            monthKey = yearStr + "0" + String.valueOf(month);
        } else {
            monthKey = yearStr + String.valueOf(month);
        }
        if (day < 10) {
            dayKey = monthKey + "0" + String.valueOf(day);
        } else {
            dayKey = monthKey + String.valueOf(day);
        }
        L.i(TAG, EventLogBuilder.append(new StringBuilder(), this.mDevID, " getRecordFragmentsByDayAndPageId  page=", pageId, " dayStr=").append(dayKey).toString());
        if (isCameraCreated("queryRecordTimeSliceByDay", callBack)) {
            int recordFragmentsByDayAndPageId = this.thingCamera.getRecordFragmentsByDayAndPageId(dayKey, pageId, new WeakThingBaseCallback(this, new ThingBaseCallback() {
                @Override
                public void onResponse(String data, int errCode) {
                    if (errCode >= 0) {
                        L.i(TAG, IPCThingP2PCamera.this.mDevID + " getRecordFragmentsByDayAndPageId onSuccess " + data);
                        IPCThingP2PCamera.this.mDayKey = dayKey;
                        if (callBack != null) {
                            callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, data);
                        }
                    } else {
                        ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " getRecordFragmentsByDayAndPageId onFailure ===", errCode, TAG);
                        if (callBack != null) {
                            callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                        }
                        IPCThingP2PCamera.this.mDayKey = null;
                    }
                    StateServiceUtil.uploadCameraLog(errCode, "SDRecordFragment");
                }
            }));
            CameraDebugLog.log(EventLogBuilder.append(new StringBuilder(), this.mDevID, " getRecordFragmentsByDayAndPageId ret =", recordFragmentsByDayAndPageId, " page="), pageId, TAG);
        }
    }

    @Override
    @Deprecated
    public void connectPlayback() {
    }

    // Starts video talk. A non-negative synchronous return is stored as the request id. The async
    // answer goes through ResponseDispatchCallback with selector 0.
    @Override
    public void startVideoTalk(final OperationDelegateCallBack callBack) {
        LogUtil.log(new StringBuilder(), this.mDevID, " startVideoTalk ", TAG);
        if (isCameraCreated("startVideoTalk", callBack)) {
            int startVideoTalk = this.thingCamera.startVideoTalk(new WeakThingBaseCallback(this, new ResponseDispatchCallback(this, 0, callBack)));
            if (startVideoTalk < 0) {
                if (callBack != null) {
                    callBack.onFailure(this.sessionId, 0, startVideoTalk);
                }
            } else {
                this.videoTalkRequestId = startVideoTalk;
            }
            ErrorLog.log(new StringBuilder(), this.mDevID, " startVideoTalk  ret =", startVideoTalk, TAG);
        }
    }

    // Static entry point that lets a callback object outside this class reach the private
    // start-result handler.
    public static void dispatchStartVideoTalk(IPCThingP2PCamera ipcThingP2PCamera, OperationDelegateCallBack callBack, String data, int errCode) {
        ipcThingP2PCamera.onStartVideoTalkResult(callBack, data, errCode);
    }

    // Does nothing, not even start sending video, when callBack is null. Otherwise a non-negative
    // code becomes the request id and sending starts. Success is reported only if that send also
    // returns non-negative.
    private void onStartVideoTalkResult(OperationDelegateCallBack callBack, String data, int errCode) {
        ErrorLog.log(new StringBuilder(), this.mDevID, " startVideoTalk callback =", errCode, TAG);
        if (callBack != null) {
            if (errCode >= 0) {
                this.videoTalkRequestId = errCode;
                CameraDebugLog.log(new StringBuilder().append(this.mDevID).append(" startSendVideoTalkData :"), this.videoTalkRequestId, TAG);
                errCode = this.thingCamera.startSendVideoTalkData(this.videoTalkRequestId);
                ErrorLog.log(new StringBuilder(), this.mDevID, " startSendVideoTalkData result:", errCode, TAG);
                if (errCode >= 0) {
                    callBack.onSuccess(this.sessionId, 0, data);
                    return;
                }
            }
            callBack.onFailure(this.sessionId, 0, errCode);
        }
    }

    // Resumes video talk; the async answer goes through ResponseDispatchCallback with selector 2.
    @Override
    public void resumeVideoTalk(final OperationDelegateCallBack callBack) {
        if (isCameraCreated("resumeVideoTalk", callBack)) {
            int resumeVideoTalk = this.thingCamera.resumeVideoTalk(new ResponseDispatchCallback(this, 2, callBack));
            if (resumeVideoTalk < 0 && callBack != null) {
                callBack.onFailure(this.sessionId, 0, resumeVideoTalk);
            }
            ErrorLog.log(new StringBuilder(), this.mDevID, " resumeVideoTalk  ret =", resumeVideoTalk, TAG);
        }
    }

    // Static entry point that lets an outside callback object reach the private resume-result
    // handler.
    public static void dispatchResumeVideoTalk(IPCThingP2PCamera ipcThingP2PCamera, OperationDelegateCallBack callBack, String data, int errCode) {
        ipcThingP2PCamera.onResumeVideoTalkResult(callBack, data, errCode);
    }

    // A non-negative response code is used directly as the request id for startSendVideoTalkData,
    // without updating videoTalkRequestId. A null callBack skips everything.
    private void onResumeVideoTalkResult(OperationDelegateCallBack callBack, String data, int errCode) {
        ErrorLog.log(new StringBuilder(), this.mDevID, " resumeVideoTalk callback:", errCode, TAG);
        if (callBack == null) {
            return;
        }
        if (errCode >= 0) {
            errCode = this.thingCamera.startSendVideoTalkData(errCode);
            if (errCode >= 0) {
                callBack.onSuccess(this.sessionId, 0, data);
                return;
            }
        }
        callBack.onFailure(this.sessionId, 0, errCode);
    }

    // Pauses video talk; the async answer goes through ResponseDispatchCallback with selector 1.
    @Override
    public void pauseVideoTalk(final OperationDelegateCallBack callBack) {
        if (isCameraCreated("pauseVideoTalk", callBack)) {
            int pauseVideoTalk = this.thingCamera.pauseVideoTalk(new ResponseDispatchCallback(this, 1, callBack));
            if (callBack != null && pauseVideoTalk < 0) {
                callBack.onFailure(this.sessionId, 0, pauseVideoTalk);
            }
            ErrorLog.log(new StringBuilder(), this.mDevID, " pauseVideoTalk  ret =", pauseVideoTalk, TAG);
        }
    }

    // Static entry point that lets an outside callback object reach the private pause-result
    // handler.
    public static void dispatchPauseVideoTalk(IPCThingP2PCamera ipcThingP2PCamera, OperationDelegateCallBack callBack, String data, int errCode) {
        ipcThingP2PCamera.onPauseVideoTalkResult(callBack, data, errCode);
    }

    // On a non-negative answer, outgoing video is stopped, and success needs that stop to return
    // non-negative too. A null callBack skips everything.
    private void onPauseVideoTalkResult(OperationDelegateCallBack callBack, String data, int errCode) {
        if (callBack != null) {
            ErrorLog.log(new StringBuilder(), this.mDevID, " pauseVideoTalk callback:", errCode, TAG);
            if (errCode >= 0) {
                errCode = this.thingCamera.stopSendVideoTalkData();
                if (errCode >= 0) {
                    callBack.onSuccess(this.sessionId, 0, data);
                    return;
                }
            }
            callBack.onFailure(this.sessionId, 0, errCode);
        }
    }

    // Stops outgoing video data, then the talk itself, synchronously, and clears the request id
    // whatever the results.
    @Override
    public void stopVideoTalk(OperationDelegateCallBack callBack) {
        if (isCameraCreated("stopVideoTalk", callBack)) {
            LogUtil.log(new StringBuilder(), this.mDevID, " stopSendVideoTalkData ", TAG);
            int stopSendVideoTalkData = this.thingCamera.stopSendVideoTalkData();
            LogUtil.log(new StringBuilder(), this.mDevID, " stopVideoTalk ", TAG);
            int stopVideoTalk = this.thingCamera.stopVideoTalk();
            this.videoTalkRequestId = -1;
            if (callBack != null) {
                if (stopVideoTalk >= 0 && stopSendVideoTalkData >= 0) {
                    callBack.onSuccess(this.sessionId, 0, "" + stopVideoTalk);
                } else {
                    callBack.onFailure(this.sessionId, 0, stopVideoTalk);
                }
            }
            ErrorLog.log(new StringBuilder(), this.mDevID, " stopVideoTalk  ret =", stopVideoTalk, TAG);
        }
    }

    // Records with no rotation.
    @Override
    public int startRecordLocalMp4(String filePath, String fileName, Context context, OperationDelegateCallBack callBack) {
        return startRecordLocalMp4(filePath, fileName, context, 0, callBack);
    }

    // Records without a Context.
    @Override
    public int startRecordWithFilePath(String filePath, String fileName, OperationDelegateCallBack callBack) {
        return startRecordLocalMp4(filePath, fileName, null, callBack);
    }

    // Starts local MP4 recording. It checks names, creates the folder, normalizes the names,
    // checks the rotation, then starts the native recording. On success the thumbnail path goes to
    // the callback, and both paths are kept for stopRecordLocalMp4. Context is not read.
    @Override
    public int startRecordLocalMp4(String filePath, String fileName, Context context, int rotateMode, OperationDelegateCallBack callBack) {
        if (!isCameraCreated("startRecordLocalMp4", callBack)) {
            return -1;
        }
        // Empty folder or file name fails with -1310, and a folder that cannot be created fails
        // with -1330. Both return -1.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName)) {
            L.e(TAG, "startRecordLocalMp4 failed : folderPath or fileName is null");
            if (callBack != null) {
                callBack.onFailure(0, 0, -1310);
            }
            return -1;
        }
        File file = new File(filePath);
        if (!file.exists() && !file.mkdirs()) {
            L.e(TAG, "recordPath create the directory fail, videoPath is " + this.videoPath);
            if (callBack != null) {
                callBack.onFailure(0, 0, -1330);
            }
            return -1;
        }
        // Example: folder "/rec" and name "clip" become "/rec/" and "clip.mp4", with thumbnail
        // "clip.jpg". The folder is created before the slash is appended.
        if (!fileName.endsWith(".mp4")) {
            fileName = fileName.concat(".mp4");
        }
        if (!filePath.endsWith("/")) {
            filePath = filePath.concat("/");
        }
        String replace = fileName.replace(".mp4", ".jpg");
        int value = ThingCameraConstants.Rotation.Rotation_0.value();
        // An unknown rotation value falls back to Rotation_0 rather than failing.
        if (!isCorrectOfRotateAngle(rotateMode)) {
            L.e(TAG, "record rotateMode is error");
            rotateMode = value;
        }
        int startRecordLocalMp4 = this.thingCamera.startRecordLocalMp4(filePath, fileName, replace, rotateMode);
        if (startRecordLocalMp4 >= 0) {
            LogUtil.log(new StringBuilder(), this.mDevID, " startRecordLocalMp4 success", TAG);
            this.mIsRecording = true;
            this.thumbPath = filePath + replace;
            this.videoPath = filePath + fileName;
            if (callBack != null) {
                callBack.onSuccess(this.sessionId, 0, this.thumbPath);
            }
        } else {
            ErrorLog.log(new StringBuilder(), this.mDevID, " startRecordLocalMp4 failure ", startRecordLocalMp4, TAG);
            if (callBack != null) {
                callBack.onFailure(this.sessionId, 0, startRecordLocalMp4);
            }
        }
        StateServiceUtil.uploadCameraLog(startRecordLocalMp4, "record");
        return startRecordLocalMp4;
    }

    // True only when rotateMode equals the value of one of the Rotation enum constants.
    private boolean isCorrectOfRotateAngle(int rotateMode) {
        for (ThingCameraConstants.Rotation rotation : ThingCameraConstants.Rotation.values()) {
            if (rotateMode == rotation.value()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int startRecordLocalMp4WithoutAudio(String filePath, String recordName, Context context) {
        return 0;
    }

    // Thumbnail path of the running recording; it is null when not recording.
    private String thumbPath;

    // Stops recording and reports the saved video path on success. Recording state and paths are
    // cleared even when the native stop fails.
    @Override
    public int stopRecordLocalMp4(final OperationDelegateCallBack callBack) {
        if (!isCameraCreated("stopRecordLocalMp4", callBack)) {
            return -1;
        }
        int stopRecordLocalMp4 = this.thingCamera.stopRecordLocalMp4();
        if (stopRecordLocalMp4 >= 0) {
            LogUtil.log(new StringBuilder(), this.mDevID, " stopRecordLocalMp4 success", TAG);
            if (callBack != null) {
                callBack.onSuccess(this.sessionId, 0, this.videoPath);
            }
        } else {
            ErrorLog.log(new StringBuilder(), this.mDevID, " stopRecordLocalMp4 failure ", stopRecordLocalMp4, TAG);
            if (callBack != null) {
                callBack.onFailure(this.sessionId, 0, stopRecordLocalMp4);
            }
        }
        this.mIsRecording = false;
        this.thumbPath = null;
        this.videoPath = null;
        StateServiceUtil.uploadCameraLog(stopRecordLocalMp4, "stopRecord");
        return stopRecordLocalMp4;
    }

    // Snapshot into filePath/fileName with no rotation, also registered in the album.
    @Override
    public int snapshot(String filePath, String fileName, Context context, OperationDelegateCallBack callBack) {
        IPCSnapshotConfig iPCSnapshotConfig = new IPCSnapshotConfig();
        iPCSnapshotConfig.setDictionary(filePath);
        iPCSnapshotConfig.setFileName(fileName);
        iPCSnapshotConfig.setSaveToAlbum(true);
        iPCSnapshotConfig.setRotateMode(ThingCameraConstants.Rotation.Rotation_0.value());
        return snapshotWithConfig(context, iPCSnapshotConfig, callBack);
    }

    @Override
    public int snapshot(String filePath, Context context, ICameraP2P.PLAYMODE mode, OperationDelegateCallBack callBack) {
        return snapshot(filePath, context, mode, ThingCameraConstants.Rotation.Rotation_0.value(), callBack);
    }

    // Snapshot with rotation, also registered in the album. No file name is set on the config
    // here.
    @Override
    public int snapshot(String filePath, Context context, ICameraP2P.PLAYMODE mode, int rotateMode, OperationDelegateCallBack callBack) {
        IPCSnapshotConfig iPCSnapshotConfig = new IPCSnapshotConfig();
        iPCSnapshotConfig.setDictionary(filePath);
        iPCSnapshotConfig.setSaveToAlbum(true);
        iPCSnapshotConfig.setRotateMode(rotateMode);
        return snapshotWithConfig(context, iPCSnapshotConfig, callBack);
    }

    // Snapshot with no callback and no album step. The folder and name are joined with no
    // separator, so the folder must end with one: "/a/" and "b" give "/a/b.jpg", but "/a" gives
    // "/ab.jpg".
    @Override
    public int snapshotSilence(String folderPath, String fileName) {
        if (!isCameraCreated("snapshotSilence")) {
            return -1;
        }
        L.i(TAG, this.mDevID + " snapshotSilence ");
        if (!TextUtils.isEmpty(folderPath) && !TextUtils.isEmpty(fileName)) {
            String concatTwo = folderPath + fileName;
            if (!fileName.endsWith(".jpg")) {
                concatTwo = concatTwo + ".jpg";
            }
            int snapshot = this.thingCamera.snapshot(concatTwo, ThingCameraConstants.Rotation.Rotation_0);
            ErrorLog.log(new StringBuilder(), this.mDevID, " snapshotSilence ret =", snapshot, TAG);
            StateServiceUtil.uploadCameraLog(snapshot, "snapshotSilence");
            return snapshot;
        }
        L.e(TAG, this.mDevID + " snapshotSilence params error");
        return -1;
    }

    // Takes a snapshot as the config describes. It validates and creates the folder, captures,
    // optionally registers the file with the media store, and reports the final path. It returns
    // the capture result, or -1 when validation fails.
    @Override
    public int snapshotWithConfig(Context context, IPCSnapshotConfig snapshotConfig, OperationDelegateCallBack operationCallBack) {
        LogUtil.log(new StringBuilder(), this.mDevID, " snapshotWithConfig ", TAG);
        if (!isCameraCreated("snapshotWithConfig", operationCallBack)) {
            return -1;
        }
        String dictionary = snapshotConfig.getDictionary();
        String fileName = snapshotConfig.getFileName();
        if (TextUtils.isEmpty(dictionary) || TextUtils.isEmpty(fileName)) {
            L.e(TAG, "snapshot failed : absoluteFilePath or fileName is null");
            if (operationCallBack != null) {
                operationCallBack.onFailure(0, 0, -1310);
            }
            return -1;
        }
        File file = new File(dictionary);
        if (!file.exists() && !file.mkdirs()) {
            L.e(TAG, "recordSnapshotPath create the directory fail, absoluteFilePath is " + dictionary);
            if (operationCallBack != null) {
                operationCallBack.onFailure(0, 0, -1330);
            }
            return -1;
        }
        if (!dictionary.endsWith("/")) {
            dictionary = dictionary.concat("/");
        }
        String path = dictionary + fileName;
        int rotateMode = snapshotConfig.getRotateMode();
        // When the native capture fails and the rotation is 1 to 3, RotatedSnapshot.capture
        // retries, and its result replaces the native one.
        int snapshot = this.thingCamera.snapshot(path, ThingCameraConstants.Rotation.intToEnum(rotateMode));
        if (snapshot < 0 && rotateMode > 0 && rotateMode <= 3) {
            snapshot = RotatedSnapshot.capture(rotateMode, path);
        }
        ErrorLog.log(new StringBuilder(), this.mDevID, " snapshot ret ", snapshot, TAG);
        if (snapshot >= 0) {
            // With saveToAlbum, the path reported to the callback is whatever notifyAlbum returns,
            // not the file path passed in.
            if (snapshotConfig.isSaveToAlbum()) {
                path = new MediaScannerUtils(context).notifyAlbum(path, "image/jpeg");
            }
            if (operationCallBack != null) {
                operationCallBack.onSuccess(this.sessionId, 0, path);
            }
        } else if (operationCallBack != null) {
            operationCallBack.onFailure(this.sessionId, 0, snapshot);
        }
        StateServiceUtil.uploadCameraLog(snapshot, "snapshot");
        return snapshot;
    }

    // Maps audioMode to engine effect settings; invalid modes return before any native call.
    @Override
    public void setAudioEffect(int audioMode) {
        L.i(TAG, "setAudioEffect " + audioMode);
        if (!isCameraCreated("setAudioEffect")) {
            return;
        }
        // The effect parameters are effectSwitch, pitchRate and echoRate, with roughRate 1.0 and
        // echoDelay 1.5 fixed. Mode 1 uses (false, 0.8, 1.2), mode 2 (false, 0.65, 2.0), mode 3
        // (true, 1.0, 1.2), and mode 4 (false, 1.5, 1.2). Modes above 4 are logged and ignored.
        float echoRate = 1.2f;
        float pitchRate;
        boolean effectSwitch;
        boolean effectOff;
        if (audioMode != 0) {
            if (audioMode != 1) {
                if (audioMode != 2) {
                    if (audioMode == 3) {
                        pitchRate = 1.0f;
                        effectOff = false;
                        effectSwitch = true;
                    } else {
                        if (audioMode != 4) {
                            ResultLog.log("setAudioEffect invalid type ", audioMode, TAG);
                            return;
                        }
                        pitchRate = 1.5f;
                        effectOff = false;
                        effectSwitch = false;
                    }
                } else {
                    echoRate = 2.0f;
                    pitchRate = 0.65f;
                    effectOff = false;
                    effectSwitch = false;
                }
            } else {
                pitchRate = 0.8f;
                effectOff = false;
                effectSwitch = false;
            }
        } else {
            pitchRate = 1.0f;
            effectSwitch = false;
            effectOff = true;
        }
        // mode 0 turns the effect off
        if (effectOff) {
            this.thingCamera.enableAudioEffect(false);
            return;
        }
        // The effect is enabled before its parameters are set, in that order, for every mode from
        // 1 to 4.
        this.thingCamera.enableAudioEffect(true);
        this.thingCamera.setAudioEffectParameters(effectSwitch, pitchRate, 1.0f, echoRate, 1.5f);
    }

    // Echo cancellation toggle. The synchronous native result decides the callback, and success
    // data is that result as text.
    @Override
    public void enableAudioAEC(boolean enable, OperationDelegateCallBack operationCallBack) {
        if (isCameraCreated("enableAudioAGC")) {
            int enableAudioAEC = this.thingCamera.enableAudioAEC(enable);
            if (operationCallBack != null) {
                if (enableAudioAEC >= 0) {
                    operationCallBack.onSuccess(this.sessionId, 0, String.valueOf(enableAudioAEC));
                } else {
                    operationCallBack.onFailure(this.sessionId, 0, enableAudioAEC);
                }
            }
        }
    }

    // Gain control toggle. The synchronous native result decides the callback.
    @Override
    public void enableAudioAGC(boolean enable, OperationDelegateCallBack operationCallBack) {
        if (isCameraCreated("enableAudioAGC")) {
            int enableAudioAGC = this.thingCamera.enableAudioAGC(enable);
            if (operationCallBack != null) {
                if (enableAudioAGC >= 0) {
                    operationCallBack.onSuccess(this.sessionId, 0, String.valueOf(enableAudioAGC));
                } else {
                    operationCallBack.onFailure(this.sessionId, 0, enableAudioAGC);
                }
            }
        }
    }

    // Noise suppression toggle. The synchronous native result decides the callback.
    @Override
    public void enableAudioNS(boolean enable, OperationDelegateCallBack operationCallBack) {
        if (isCameraCreated("enableAudioNS")) {
            int enableAudioNS = this.thingCamera.enableAudioNS(enable);
            if (operationCallBack != null) {
                if (enableAudioNS >= 0) {
                    operationCallBack.onSuccess(this.sessionId, 0, String.valueOf(enableAudioNS));
                } else {
                    operationCallBack.onFailure(this.sessionId, 0, enableAudioNS);
                }
            }
        }
    }

    // Native connection mode, or -1 when no camera exists.
    @Override
    public int getCurrentConnectionType() {
        ThingCameraInterface thingCameraInterface = this.thingCamera;
        if (thingCameraInterface != null) {
            return thingCameraInterface.getConnectionMode();
        }
        return -1;
    }

    @Override
    public String getDayKey() {
        return this.mDayKey;
    }

    @Override
    public String getMonthKey() {
        return this.mMonthKey;
    }

    // Sends raw talk audio to the device. It is also the fallback route for captured audio in
    // onAudioRecordReceived.
    @Override
    public void sendAudioTalkData(byte[] data, int length) {
        L.i(TAG, " sendAudioTalkData " + this.mDid);
        if (!isCameraCreated("sendAudioTalkData")) {
            return;
        }
        this.thingCamera.sendAudioTalkData(data, length);
    }

    // True once a non-negative session id is held. It does not say whether connect is still
    // running; that is the isConnecting field.
    @Override
    public boolean isConnecting() {
        return this.sessionId >= 0;
    }

    // Only drops the session id, so isConnecting() reports false.
    @Override
    public void unLinkToNvr() {
        L.i(TAG, "unLinkToNvr");
        this.sessionId = -1;
    }

    // Only adopts the given session id; the other arguments are logged or ignored, and the
    // callback is not invoked.
    @Override
    public void linkToNvr(String subDid, String nvrDid, int channelId, int sessionId, String pwd, String corsProtocolStr, final OperationDelegateCallBack callBack) {
        this.sessionId = sessionId;
        L.i(TAG, "linkToNvr   nvrDid:" + nvrDid + "  SubDid:" + subDid);
    }

    // Sets the stream clarity. On success the callback receives the requested clarity value as
    // text, not the device's data.
    @Override
    public void setVideoClarity(int clarity, final OperationDelegateCallBack callBack) {
        L.i(TAG, "setVideoClarity ...");
        if (!isCameraCreated("setVideoClarity", callBack)) {
            return;
        }
        int videoClarity = this.thingCamera.setVideoClarity(clarity, new WeakThingBaseCallback(this, new ThingBaseCallback() {
            @Override
            public void onResponse(String data, int errCode) {
                if (errCode >= 0) {
                    CameraDebugLog.log(new StringBuilder().append(IPCThingP2PCamera.this.mDevID).append(" setVideoClarity success "), clarity, TAG);
                    if (callBack != null) {
                        callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, String.valueOf(clarity));
                    }
                } else {
                    ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " setVideoClarity onFailure ", errCode, TAG);
                    if (callBack != null) {
                        callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                    }
                }
                StateServiceUtil.uploadCameraLog(errCode, "setHD");
            }
        }));
        ErrorLog.log(new StringBuilder(), this.mDevID, " setVideoClarity ret = ", videoClarity, TAG);
    }

    // Reads the current clarity from the "cur_mode" field of the device's reply. With a null
    // callback the reply is ignored entirely, including the log upload.
    @Override
    public void getVideoClarity(final OperationDelegateCallBack callBack) {
        L.i(TAG, "getVideoClarity ...");
        if (!isCameraCreated("getVideoClarity", callBack)) {
            return;
        }
        int videoClarity = this.thingCamera.getVideoClarity(new WeakThingBaseCallback(this, new ThingBaseCallback() {
            @Override
            public void onResponse(String data, int errCode) {
                if (callBack != null) {
                    if (errCode >= 0) {
                        L.i(TAG, IPCThingP2PCamera.this.mDevID + " getVideoClarity success " + data);
                        int parseVideoClarityJson = IPCThingP2PCamera.this.parseVideoClarityJson(data, "cur_mode");
                        callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, String.valueOf(parseVideoClarityJson));
                        StateServiceUtil.uploadCameraLog(0, "getHD");
                        return;
                    }
                    ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " getVideoClarity failed ", errCode, TAG);
                    callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                    StateServiceUtil.uploadCameraLog(errCode, "getHD");
                }
            }
        }));
        ErrorLog.log(new StringBuilder(), this.mDevID, " getVideoClarity ret= ", videoClarity, TAG);
    }

    // Returns the int under key, or -1 when the key is absent or the text does not parse. For
    // example, {"cur_mode":4} gives 4.
    private int parseVideoClarityJson(String responseJson, String key) {
        try {
            JSONObject jSONObject = JSON.parseObject(responseJson);
            if (jSONObject.containsKey(key)) {
                return jSONObject.getIntValue(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    // Passes the string through to the native camera; nothing happens when no camera exists.
    @Override
    public void setDeviceFeatures(String msg) {
        if (!isCameraCreated("setDeviceFeatures")) {
            return;
        }
        this.thingCamera.setDeviceFeatures(msg);
    }

    @Override
    public void setEnableIVA(boolean enable) {
        if (!isCameraCreated("setEnableIVA")) {
            return;
        }
        L.i(TAG, this.mDevID + " enableIVA ret = " + enable);
        this.thingCamera.enableIVA(enable);
    }

    @Override
    public void setSmartRectFeatures(String msg) {
        if (!isCameraCreated("setSmartRectFeatures")) {
            return;
        }
        this.thingCamera.setSmartRectFeatures(msg);
    }

    // A registered processor takes every captured talk buffer ahead of the echo and send routes in
    // onAudioRecordReceived.
    @Override
    public void registerSpeakerEchoProcessor(ISpeakerEchoProcessor echoProcessor) {
        this.mAudioProcessor = echoProcessor;
    }

    @Override
    public void unregisterSpeakerEchoProcessor() {
        this.mAudioProcessor = null;
    }

    @Override
    public void setSupportAov(boolean isSupport) {
        if (this.thingCamera != null) {
            LogUtil.log(new StringBuilder(), this.mDevID, " setSupportAov enter", TAG);
            this.thingCamera.isAOVDevice(isSupport);
        }
    }

    // Stores the callback that playback methods notify on fragment changes; only one is held at a
    // time.
    @Override
    public void registerSlicePlayStartListener(OperationDelegateCallBack slicePlayStartCallBack) {
        this.mSlicePlayStartCallBack = slicePlayStartCallBack;
    }

    @Override
    public void unRegisterSlicePlayStartListener() {
        this.mSlicePlayStartCallBack = null;
    }

    // Adds to the listener list, ignoring null and duplicates by equals.
    @Override
    public void registerP2PCameraListener(AbsP2pCameraListener listener) {
        L.i(TAG, "registerP2PCameraListener");
        if (listener != null) {
            this.listeners.addIfAbsent(listener);
        }
    }

    @Override
    public void removeOnP2PCameraListener(AbsP2pCameraListener listener) {
        L.i(TAG, "removeOnP2PCameraListener with listener");
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }

    // Same setter as setEchoData; both write isEchoData.
    @Override
    public void isEchoData(boolean isEchoData) {
        this.isEchoData = isEchoData;
    }

    // Asks the device for the album file index. Any non-zero synchronous result also fails the
    // callback.
    @Override
    public void queryAlbumFileIndex(String absoluteFilePath, final OperationDelegateCallBack callBack) {
        if (isCameraCreated("queryAlbumFileIndex", callBack)) {
            int queryAlbumFileIndex = this.thingCamera.queryAlbumFileIndex(absoluteFilePath, new WeakThingBaseCallback(this, new ThingBaseCallback() {
                @Override
                public void onResponse(String data, int errCode) {
                    if (errCode >= 0) {
                        LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " queryAlbumFileIndex success", TAG);
                        if (callBack != null) {
                            callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, data);
                        }
                    } else {
                        ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " queryAlbumFileIndex failed ", errCode, TAG);
                        if (callBack != null) {
                            callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                        }
                    }
                }
            }));
            ErrorLog.log(new StringBuilder(), this.mDevID, " queryAlbumFileIndex ret: ", queryAlbumFileIndex, TAG);
            if (queryAlbumFileIndex != 0 && callBack != null) {
                callBack.onFailure(this.sessionId, 0, queryAlbumFileIndex);
            }
        }
    }

    // Plays or downloads one album file. successCallBack gets the start answer and finishCallBack
    // the per-file finish. Without a camera no callback is invoked, because the guard gets null.
    // The native callback is passed unwrapped, unlike most other methods.
    @Override
    public void startPlayAlbumFile(int index, String deviceFileName, String localFileDir, boolean isPhoto, final OperationDelegateCallBack successCallBack, final OperationDelegateCallBack finishCallBack) {
        if (isCameraCreated("startPlayAlbumFile", null)) {
            this.curr = 0L;
            int startPlayAlbumFile = this.thingCamera.startPlayAlbumFile(index, deviceFileName, localFileDir, isPhoto, new ThingFileDownloadCallback() {
                @Override
                public void onProgress(int pos, int total) {
                }

                @Override
                public void onFinished(String absoluteDirPath, int errCode) {
                }

                @Override
                public void onResponse(String responseJson, int errCode) {
                    ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " startPlayAlbumFile onResponse ", errCode, TAG);
                    if (successCallBack != null) {
                        if (errCode >= 0) {
                            successCallBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, responseJson);
                        } else {
                            successCallBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                        }
                    }
                }

                @Override
                public void onDownloadFileProgress(String relativeFilePath, int pos, int total) {
                }

                @Override
                public void onDownloadFileFinished(String absoluteFilePath, int index2, int errCode) {
                    ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " startPlayAlbumFile onFinished ", errCode, TAG);
                    if (finishCallBack != null) {
                        if (errCode >= 0) {
                            finishCallBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, absoluteFilePath);
                        } else {
                            finishCallBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                        }
                    }
                }
            });
            ErrorLog.log(new StringBuilder(), this.mDevID, " startPlayAlbumFile ret: ", startPlayAlbumFile, TAG);
            if (startPlayAlbumFile != 0 && successCallBack != null) {
                successCallBack.onFailure(this.sessionId, 0, startPlayAlbumFile);
            }
        }
    }

    // Stops album playback. A missing camera reports nothing, because the guard gets null.
    @Override
    public void stopPlayAlbumFile(final OperationDelegateCallBack callBack) {
        LogUtil.log(new StringBuilder(), this.mDevID, " stopPlayAlbumFile enter", TAG);
        if (isCameraCreated("stopPlayAlbumFile", null)) {
            int stopPlayAlbumFile = this.thingCamera.stopPlayAlbumFile(new WeakThingBaseCallback(this, new ThingBaseCallback() {
                @Override
                public void onResponse(String data, int errCode) {
                    if (errCode >= 0) {
                        LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " stopPlayAlbumFile success", TAG);
                        if (callBack != null) {
                            callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, data);
                        }
                    } else {
                        ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " stopPlayAlbumFile failed ", errCode, TAG);
                        if (callBack != null) {
                            callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                        }
                    }
                }
            }));
            ErrorLog.log(new StringBuilder(), this.mDevID, " stopPlayAlbumFile ret: ", stopPlayAlbumFile, TAG);
            if (stopPlayAlbumFile != 0 && callBack != null) {
                callBack.onFailure(this.sessionId, 0, stopPlayAlbumFile);
            }
        }
    }

    // Pauses album playback; same reporting rules as stopPlayAlbumFile.
    @Override
    public void pausePlayAlbumFile(final OperationDelegateCallBack callBack) {
        if (isCameraCreated("pausePlayAlbumFile", null)) {
            int pausePlayAlbumFile = this.thingCamera.pausePlayAlbumFile(new WeakThingBaseCallback(this, new ThingBaseCallback() {
                @Override
                public void onResponse(String data, int errCode) {
                    if (errCode >= 0) {
                        LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " pausePlayAlbumFile success", TAG);
                        if (callBack != null) {
                            callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, data);
                        }
                    } else {
                        ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " pausePlayAlbumFile failed ", errCode, TAG);
                        if (callBack != null) {
                            callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                        }
                    }
                }
            }));
            ErrorLog.log(new StringBuilder(), this.mDevID, " pausePlayAlbumFile ret: ", pausePlayAlbumFile, TAG);
            if (pausePlayAlbumFile != 0 && callBack != null) {
                callBack.onFailure(this.sessionId, 0, pausePlayAlbumFile);
            }
        }
    }

    // Resumes album playback and resets the frame gate so the next frame counts as first.
    @Override
    public void resumePlayAlbumFile(final OperationDelegateCallBack callBack) {
        if (isCameraCreated("resumePlayAlbumFile", null)) {
            this.curr = 0L;
            int resumePlayAlbumFile = this.thingCamera.resumePlayAlbumFile(new WeakThingBaseCallback(this, new ThingBaseCallback() {
                @Override
                public void onResponse(String data, int errCode) {
                    if (errCode >= 0) {
                        LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " resumePlayAlbumFile success", TAG);
                        if (callBack != null) {
                            callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, data);
                        }
                    } else {
                        ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " resumePlayAlbumFile failed ", errCode, TAG);
                        if (callBack != null) {
                            callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                        }
                    }
                }
            }));
            ErrorLog.log(new StringBuilder(), this.mDevID, " resumePlayAlbumFile ret: ", resumePlayAlbumFile, TAG);
            if (resumePlayAlbumFile != 0 && callBack != null) {
                callBack.onFailure(this.sessionId, 0, resumePlayAlbumFile);
            }
        }
    }

    // Downloads one playback event image into absoluteFilePath; a non-zero synchronous result also
    // fails the callback.
    @Override
    public void downloadPlaybackEventImage(int index, int group, String storePlace, String absoluteFilePath, final OperationDelegateCallBack callBack) {
        if (isCameraCreated("downloadPlaybackEventImage", callBack)) {
            int downloadPlaybackImage = this.thingCamera.downloadPlaybackImage(index, group, storePlace, absoluteFilePath, new WeakThingBaseCallback(this, new ThingBaseCallback() {
                @Override
                public void onResponse(String data, int errCode) {
                    if (errCode >= 0) {
                        LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " SD Card DownLoad Stop succeeded", TAG);
                        if (callBack != null) {
                            callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, data);
                        }
                    } else {
                        LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " SD Card DownLoad Stop failed", TAG);
                        if (callBack != null) {
                            callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                        }
                    }
                    StateServiceUtil.uploadCameraLog(errCode, "downloadPlaybackImage");
                }
            }));
            ErrorLog.log(new StringBuilder(), this.mDevID, " downloadPlaybackEventImage ret...", downloadPlaybackImage, TAG);
            if (downloadPlaybackImage != 0 && callBack != null) {
                callBack.onFailure(this.sessionId, 0, downloadPlaybackImage);
            }
        }
    }

    // Downloads a recorded range to an MP4 with a JPG thumbnail. The encrypted flag picks the V2
    // native call. The param's callBack, progressCallBack and finishCallBack receive the start
    // answer, progress and end.
    @Override
    public void startPlayBackDownload(final PlayBackDownloadParam playBackDownloadParam) {
        if (playBackDownloadParam == null) {
            L.e(TAG, this.mDevID + " startPlayBackDownload playBackDownloadParam is null ");
            return;
        }
        L.i(TAG, this.mDevID + " startPlayBackDownload " + playBackDownloadParam);
        // An empty folder or name fails with -1310 and an uncreatable folder with -1330. Both run
        // before the camera check.
        if (TextUtils.isEmpty(playBackDownloadParam.folderPath) || TextUtils.isEmpty(playBackDownloadParam.fileName)) {
            L.e(TAG, "startPlayBackDownloadWithEncryption failed : folderPath or fileName is null");
            if (playBackDownloadParam.callBack != null) {
                playBackDownloadParam.callBack.onFailure(0, 0, -1310);
            }
            return;
        }
        File file = new File(playBackDownloadParam.folderPath);
        if (!file.exists() && !file.mkdirs()) {
            L.e(TAG, "startPlayBackDownloadWithEncryption failed : create File");
            if (playBackDownloadParam.callBack != null) {
                playBackDownloadParam.callBack.onFailure(0, 0, -1330);
            }
            return;
        }
        // The param object is modified: a name without ".mp4" gets it appended, so the caller sees
        // the new name afterwards.
        if (!playBackDownloadParam.fileName.endsWith(".mp4")) {
            playBackDownloadParam.fileName = playBackDownloadParam.fileName + ".mp4";
        }
        // Example: folder "/dl" and name "clip" give "/dl/clip.mp4", with thumbnail name
        // "clip.jpg".
        final String folderPath = playBackDownloadParam.folderPath.endsWith("/") ? playBackDownloadParam.folderPath : playBackDownloadParam.folderPath + "/";
        final String replace = playBackDownloadParam.fileName.replace(".mp4", ".jpg");
        final String filePath = folderPath + playBackDownloadParam.fileName;
        if (isCameraCreated("startPlayBackDownload", playBackDownloadParam.callBack)) {
            ThingProgressiveCallback thingProgressiveCallback = new ThingProgressiveCallback() {
                @Override
                public void onProgress(int pos, int total) {
                    ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " SD Card DownLoad progress ", pos, TAG);
                    ProgressCallBack progressCallBack = playBackDownloadParam.progressCallBack;
                    if (progressCallBack != null) {
                        progressCallBack.onProgress(IPCThingP2PCamera.this.sessionId, 0, pos, this);
                    }
                }

                @Override
                public void onFinished(String absoluteDirPath, int errCode) {
                    // Finish code 1 reports success with that code and the native path. Code 0
                    // reports success with the native path when it ends in ".mp4", and with the
                    // computed filePath otherwise. Any other code is a failure. The uploaded log
                    // carries 0 in every case.
                    ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " SD Card DownLoad finished  ", errCode, TAG);
                    OperationDelegateCallBack finishCallBack = playBackDownloadParam.finishCallBack;
                    if (finishCallBack != null) {
                        if (errCode != 1) {
                            if (errCode != 0) {
                                finishCallBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                            } else if (TextUtils.isEmpty(absoluteDirPath) || !absoluteDirPath.endsWith(".mp4")) {
                                playBackDownloadParam.finishCallBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, filePath);
                            } else {
                                playBackDownloadParam.finishCallBack.onSuccess(IPCThingP2PCamera.this.sessionId, errCode, absoluteDirPath);
                            }
                        } else {
                            finishCallBack.onSuccess(IPCThingP2PCamera.this.sessionId, errCode, absoluteDirPath);
                        }
                    }
                    StateServiceUtil.uploadCameraLog(0, "startPlayBackDownloadFinish");
                }

                @Override
                public void onResponse(String responseJson, int errCode) {
                    if (errCode >= 0) {
                        LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " SD Card DownLoad success....", TAG);
                        if (playBackDownloadParam.callBack != null) {
                            playBackDownloadParam.callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, responseJson);
                        }
                    } else {
                        LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " SD Card DownLoad failed....", TAG);
                        if (playBackDownloadParam.callBack != null) {
                            playBackDownloadParam.callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                        }
                    }
                    StateServiceUtil.uploadCameraLog(errCode, "startPlayBackDownload");
                }
            };
            // Both native calls receive the slash-terminated folder, the normalized name, the
            // thumbnail name and no rotation; only the encryption flag differs.
            int startPlayBackDownloadV2 = playBackDownloadParam.isEncryption ? this.thingCamera.startPlayBackDownloadV2(playBackDownloadParam.startTime, playBackDownloadParam.stopTime, folderPath, playBackDownloadParam.fileName, replace, ThingCameraConstants.Rotation.Rotation_0, thingProgressiveCallback) : this.thingCamera.startPlayBackDownload(playBackDownloadParam.startTime, playBackDownloadParam.stopTime, folderPath, playBackDownloadParam.fileName, replace, ThingCameraConstants.Rotation.Rotation_0, thingProgressiveCallback);
            ErrorLog.log(new StringBuilder(), this.mDevID, " startPlayBackDownload ret...", startPlayBackDownloadV2, TAG);
            if (startPlayBackDownloadV2 != 0 && playBackDownloadParam.callBack != null) {
                playBackDownloadParam.callBack.onFailure(this.sessionId, 0, startPlayBackDownloadV2);
            }
        }
    }

    // Stops a running playback download; a non-zero synchronous result also fails the callback.
    @Override
    public void stopPlayBackDownload(final OperationDelegateCallBack callBack) {
        if (isCameraCreated("stopPlayBackDownload", callBack)) {
            int stopPlayBackDownload = this.thingCamera.stopPlayBackDownload(new WeakThingBaseCallback(this, new ThingBaseCallback() {
                @Override
                public void onResponse(String data, int errCode) {
                    if (errCode >= 0) {
                        LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " SD Card DownLoad Stop succeeded", TAG);
                        if (callBack != null) {
                            callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, data);
                        }
                    } else {
                        LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " SD Card DownLoad Stop failed", TAG);
                        if (callBack != null) {
                            callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                        }
                    }
                    StateServiceUtil.uploadCameraLog(errCode, "stopPlayBackDownload");
                }
            }));
            ErrorLog.log(new StringBuilder(), this.mDevID, " stopPlayBackDownload ret...", stopPlayBackDownload, TAG);
            if (stopPlayBackDownload != 0 && callBack != null) {
                callBack.onFailure(this.sessionId, 0, stopPlayBackDownload);
            }
        }
    }

    // Pauses a playback download; same reporting rules as stopPlayBackDownload.
    @Override
    public void pausePlayBackDownload(final OperationDelegateCallBack callBack) {
        if (isCameraCreated("pausePlayBackDownload", callBack)) {
            int pausePlayBackDownload = this.thingCamera.pausePlayBackDownload(new WeakThingBaseCallback(this, new ThingBaseCallback() {
                @Override
                public void onResponse(String data, int errCode) {
                    if (errCode >= 0) {
                        LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " SD Card DownLoad Pause success", TAG);
                        if (callBack != null) {
                            callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, data);
                        }
                    } else {
                        LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " SD Card DownLoad Pause failed", TAG);
                        if (callBack != null) {
                            callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                        }
                    }
                    StateServiceUtil.uploadCameraLog(errCode, "pausePlayBackDownload");
                }
            }));
            ErrorLog.log(new StringBuilder(), this.mDevID, " pausePlayBackDownload ret...", pausePlayBackDownload, TAG);
            if (pausePlayBackDownload != 0 && callBack != null) {
                callBack.onFailure(this.sessionId, 0, pausePlayBackDownload);
            }
        }
    }

    // Resumes a playback download; same reporting rules as stopPlayBackDownload.
    @Override
    public void resumePlayBackDownload(final OperationDelegateCallBack callBack) {
        if (isCameraCreated("resumePlayBackDownload", callBack)) {
            int resumePlayBackDownload = this.thingCamera.resumePlayBackDownload(new WeakThingBaseCallback(this, new ThingBaseCallback() {
                @Override
                public void onResponse(String data, int errCode) {
                    if (errCode >= 0) {
                        LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " SD Card DownLoad Resume success", TAG);
                        if (callBack != null) {
                            callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, data);
                        }
                    } else {
                        LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " SD Card DownLoad Resume failed", TAG);
                        if (callBack != null) {
                            callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                        }
                    }
                    StateServiceUtil.uploadCameraLog(errCode, "resumePlayBackDownload");
                }
            }));
            ErrorLog.log(new StringBuilder(), this.mDevID, " resumePlayBackDownload ret...", resumePlayBackDownload, TAG);
            if (resumePlayBackDownload != 0 && callBack != null) {
                callBack.onFailure(this.sessionId, 0, resumePlayBackDownload);
            }
        }
    }

    // Deletes one day of SD recordings in two phases. callBack gets the device's acceptance and
    // finishCallBack the completion, reported with the day string instead of the device data.
    @Override
    public void deletePlaybackDataByDay(final String day, final OperationDelegateCallBack callBack, final OperationDelegateCallBack finishCallBack) {
        if (isCameraCreated("deletePlaybackDataByDay", callBack)) {
            int deletePlaybackDataByDay = this.thingCamera.deletePlaybackDataByDay(day, new WeakFinishableCallback(this, new ThingFinishableCallback() {
                @Override
                public void onFinished(String data, int errCode) {
                    if (errCode >= 0) {
                        LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " SD Card Delete onSuccess", TAG);
                        if (finishCallBack != null) {
                            finishCallBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, day);
                        }
                    } else {
                        LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " SD Card Delete onFailed", TAG);
                        if (finishCallBack != null) {
                            finishCallBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                        }
                    }
                    StateServiceUtil.uploadCameraLog(0, "deletePlaybackDataByDayFinished");
                }

                @Override
                public void onResponse(String data, int errCode) {
                    if (errCode >= 0) {
                        L.i(TAG, IPCThingP2PCamera.this.mDevID + " SD Card Delete " + day);
                        if (callBack != null) {
                            callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, data);
                        }
                    } else {
                        LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " SD Card Delete failed", TAG);
                        if (callBack != null) {
                            callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                        }
                    }
                    StateServiceUtil.uploadCameraLog(errCode, "deletePlaybackDataByDay");
                }
            }));
            ErrorLog.log(new StringBuilder(), this.mDevID, " stopPlayBackDownload ret...", deletePlaybackDataByDay, TAG);
            if (deletePlaybackDataByDay != 0 && callBack != null) {
                callBack.onFailure(this.sessionId, 0, deletePlaybackDataByDay);
            }
        }
    }

    // Deletes the given fragments in two phases. finishCallBack's success carries the original
    // fragments string.
    @Override
    public void deletePlaybackDataByFragments(final String fragments, final OperationDelegateCallBack callBack, final OperationDelegateCallBack finishCallBack) {
        if (isCameraCreated("deletePlaybackDataByFragments", callBack)) {
            int deletePlaybackDataByFragments = this.thingCamera.deletePlaybackDataByFragments(fragments, new WeakFinishableCallback(this, new ThingFinishableCallback() {
                @Override
                public void onFinished(String data, int errCode) {
                    if (errCode >= 0) {
                        LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " SD Card Delete fragments onSuccess", TAG);
                        if (finishCallBack != null) {
                            finishCallBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, fragments);
                        }
                    } else {
                        LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " SD Card Delete fragments onFailed", TAG);
                        if (finishCallBack != null) {
                            finishCallBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                        }
                    }
                    StateServiceUtil.uploadCameraLog(0, "deletePlaybackDataByFragmentsFinished");
                }

                @Override
                public void onResponse(String data, int errCode) {
                    if (errCode >= 0) {
                        L.i(TAG, IPCThingP2PCamera.this.mDevID + " SD Card Delete fragments:" + fragments);
                        if (callBack != null) {
                            callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, data);
                        }
                    } else {
                        ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " SD Card Delete fragments failed:", errCode, TAG);
                        if (callBack != null) {
                            callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                        }
                    }
                    StateServiceUtil.uploadCameraLog(errCode, "deletePlaybackDataByFragments");
                }
            }));
            ErrorLog.log(new StringBuilder(), this.mDevID, "deletePlaybackDataByFragments ret...", deletePlaybackDataByFragments, TAG);
            if (deletePlaybackDataByFragments != 0 && callBack != null) {
                callBack.onFailure(this.sessionId, 0, deletePlaybackDataByFragments);
            }
        }
    }

    // Deletes an album file. delPrevCallBack gets the acceptance and any synchronous failure, and
    // delFinishCallBack gets the completion.
    @Override
    public void deleteAlbumFile(String absoluteFilePath, String deviceFileName, final OperationDelegateCallBack delPrevCallBack, final OperationDelegateCallBack delFinishCallBack) {
        if (isCameraCreated("deleteAlbumFile", delPrevCallBack)) {
            int deleteAlbumFile = this.thingCamera.deleteAlbumFile(absoluteFilePath, deviceFileName, new WeakFinishableCallback(this, new ThingFinishableCallback() {
                @Override
                public void onResponse(String data, int errCode) {
                    if (errCode >= 0) {
                        LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " deleteAlbumFile operation suc", TAG);
                        if (delPrevCallBack != null) {
                            delPrevCallBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, data);
                        }
                    } else {
                        ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " deleteAlbumFile operation failed ", errCode, TAG);
                        if (delPrevCallBack != null) {
                            delPrevCallBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                        }
                    }
                }

                @Override
                public void onFinished(String data, int errCode) {
                    if (errCode >= 0) {
                        LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " deleteAlbumFile finish suc", TAG);
                        if (delFinishCallBack != null) {
                            delFinishCallBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, data);
                        }
                    } else {
                        ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " deleteAlbumFile finish failed ", errCode, TAG);
                        if (delFinishCallBack != null) {
                            delFinishCallBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                        }
                    }
                }
            }));
            ErrorLog.log(new StringBuilder(), this.mDevID, " deleteAlbumFile ret:", deleteAlbumFile, TAG);
            if (deleteAlbumFile != 0 && delPrevCallBack != null) {
                delPrevCallBack.onFailure(this.sessionId, 0, deleteAlbumFile);
            }
        }
    }

    // Cancels an album download; a non-zero synchronous result also fails the callback.
    @Override
    public void cancelDownloadAlbumFile(final OperationDelegateCallBack callBack) {
        if (isCameraCreated("cancelDownloadAlbumFile", callBack)) {
            int cancelDownloadAlbumFile = this.thingCamera.cancelDownloadAlbumFile(new WeakThingBaseCallback(this, new ThingBaseCallback() {
                @Override
                public void onResponse(String data, int errorCode) {
                    if (errorCode >= 0) {
                        LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " cancelDownloadAlbumFile suc", TAG);
                        if (callBack != null) {
                            callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, data);
                            return;
                        }
                        return;
                    }
                    ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " cancelDownloadAlbumFile failed ", errorCode, TAG);
                    if (callBack != null) {
                        callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errorCode);
                    }
                }
            }));
            ErrorLog.log(new StringBuilder(), this.mDevID, " cancelDownloadAlbumFile ret:", cancelDownloadAlbumFile, TAG);
            if (cancelDownloadAlbumFile != 0 && callBack != null) {
                callBack.onFailure(this.sessionId, 0, cancelDownloadAlbumFile);
            }
        }
    }

    // Downloads album files. Overall progress, per-file progress and per-file finish go to three
    // separate callbacks, each receiving the native callback object as its last argument. The
    // operation callback gets the start answer.
    @Override
    public void startDownloadAlbumFile(String deviceFileName, String localFileDir, String localFileName, boolean isPhoto, final OperationDelegateCallBack operationCallBack, final ProgressCallBack progressCallBack, final FileDownLoadProgressCallBack progressFileCallBack, final FileDownloadFinishCallBack finishCallBack) {
        if (isCameraCreated("startDownloadAlbumFile", operationCallBack)) {
            int startDownloadAlbumFile = this.thingCamera.startDownloadAlbumFile(deviceFileName, localFileDir, localFileName, isPhoto, new WeakFileDownloadCallback(this, new ThingFileDownloadCallback() {
                @Override
                public void onProgress(int pos, int total) {
                    ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " startDownloadAlbumFile progress, pos: ", pos, TAG);
                    if (progressCallBack != null) {
                        progressCallBack.onProgress(IPCThingP2PCamera.this.sessionId, 0, pos, this);
                    }
                }

                @Override
                public void onResponse(String data, int errCode) {
                    if (errCode >= 0) {
                        LogUtil.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " startDownloadAlbumFile operation suc", TAG);
                        if (operationCallBack != null) {
                            operationCallBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, data);
                        }
                    } else {
                        ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " startDownloadAlbumFile operation falied ", errCode, TAG);
                        if (operationCallBack != null) {
                            operationCallBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                        }
                    }
                }

                @Override
                public void onFinished(String absoluteDirPath, int errCode) {
                }

                // Every per-file finish is forwarded, successes as well as failures, with the
                // file's relative path, index and code.
                @Override
                public void onDownloadFileFinished(String relativeFilePath, int index, int errCode) {
                    ErrorLog.log(EventLogBuilder.append(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " startDownloadAlbumFile finish falied, index: ", index, ", filename: "), relativeFilePath, ", errCode: ", errCode, TAG);
                    if (finishCallBack != null) {
                        finishCallBack.onFinished(IPCThingP2PCamera.this.sessionId, 0, relativeFilePath, index, errCode, this);
                    }
                }

                @Override
                public void onDownloadFileProgress(String relativeFilePath, int position, int total) {
                    L.i(TAG, EventLogBuilder.append(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " startDownloadAlbumFile file progress, pos: ", position, ", filename: ").append(relativeFilePath).toString());
                    if (progressFileCallBack != null) {
                        progressFileCallBack.onProgress(IPCThingP2PCamera.this.sessionId, 0, position, relativeFilePath, this);
                    }
                }
            }));
            ErrorLog.log(new StringBuilder(), this.mDevID, " startDownloadAlbumFile ret: ", startDownloadAlbumFile, TAG);
            if (startDownloadAlbumFile != 0 && operationCallBack != null) {
                operationCallBack.onFailure(this.sessionId, 0, startDownloadAlbumFile);
            }
        }
    }

    // Sends playback decryption keys to the native camera as {"deviceId",
    // "encryptInfos":[{"uuid","encrypt"}]}. Entries with an empty secretKey are skipped, null
    // input does nothing, and exceptions are only printed.
    final void setPlaybackEncryption(JSONArray multiEncryptInfo) {
        try {
            L.i(TAG, "setPlaybackEncryption enter...");
            if (multiEncryptInfo == null) {
                return;
            }
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("deviceId", this.mDevID);
            JSONArray jSONArray = new JSONArray();
            jSONObject.put("encryptInfos", jSONArray);
            for (int i = 0; i < multiEncryptInfo.size(); i++) {
                String string = multiEncryptInfo.getJSONObject(i).getString("secretKey");
                String string2 = multiEncryptInfo.getJSONObject(i).getString("uuid");
                if (!TextUtils.isEmpty(string)) {
                    JSONObject jSONObject2 = new JSONObject();
                    jSONObject2.put("uuid", string2);
                    jSONObject2.put("encrypt", string);
                    jSONArray.add(jSONObject2);
                }
            }
            L.i(TAG, "setPlaybackEncryption end ... rect=" + this.thingCamera.setEncryptionInfo(JSON.toJSONString(jSONObject)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void switchChannel(int channID, final OperationDelegateCallBack callBack) {
        if (isCameraCreated("switchChannel", callBack)) {
            int switchChannel = this.thingCamera.switchChannel(channID, new WeakThingBaseCallback(this, new ThingBaseCallback() {
                @Override
                public void onResponse(String data, int errCode) {
                    ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " switchChannel response ", errCode, TAG);
                    if (callBack != null) {
                        if (errCode >= 0) {
                            callBack.onSuccess(IPCThingP2PCamera.this.sessionId, 0, data);
                        } else {
                            callBack.onFailure(IPCThingP2PCamera.this.sessionId, 0, errCode);
                        }
                    }
                }
            }));
            ErrorLog.log(new StringBuilder(), this.mDevID, " switchChannel ret: ", switchChannel, TAG);
            if (switchChannel != 0 && callBack != null) {
                callBack.onFailure(this.sessionId, 0, switchChannel);
            }
        }
    }

    @Deprecated
    public void setLogPath(String path) {
        ThingCameraEngine.getInstance().setLogPath(path);
    }

    // Asks the device for its talk audio format. connect calls it on success, and startAudioTalk
    // and onAudioFrameRecved call it while params are missing.
    public void getAudioParams() {
        L.i(TAG, "getAudioParams ...");
        if (!isCameraCreated("getAudioParams")) {
            return;
        }
        int audioTalkParams = this.thingCamera.getAudioTalkParams(new WeakThingBaseCallback(this, new ThingBaseCallback() {
            @Override
            public void onResponse(String data, int errCode) {
                if (errCode >= 0) {
                    L.i(TAG, IPCThingP2PCamera.this.mDevID + " getAudioTalkParams " + data);
                    // Empty or unparsable data leaves initAudioParams unchanged. Only a parsed
                    // object sets it true and updates the sample rate and channel count.
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            AudioParams audioParams = JSON.parseObject(data, AudioParams.class);
                            if (audioParams != null) {
                                IPCThingP2PCamera.this.initAudioParams = true;
                                IPCThingP2PCamera.this.mSampleRateInHZ = audioParams.getSamplerate();
                                IPCThingP2PCamera.this.mChannels = audioParams.getChannels();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                // A negative answer marks the params as missing again, so talk start fails until a
                // later request succeeds.
                IPCThingP2PCamera.this.initAudioParams = false;
                ErrorLog.log(new StringBuilder(), IPCThingP2PCamera.this.mDevID, " getAudioTalkParams failure ", errCode, TAG);
            }
        }));
        ErrorLog.log(new StringBuilder(), this.mDevID, "getAudioTalkParams ret =", audioTalkParams, TAG);
    }

    // Only logs the device abilities on success; the callback is passed unwrapped.
    public void getCameraAbilitys() {
        if (!isCameraCreated("getCameraAbilitys")) {
            return;
        }
        this.thingCamera.getCameraAbilities(new ThingBaseCallback() {
            @Override
            public void onResponse(String data, int errCode) {
                if (errCode >= 0) {
                    L.i(TAG, IPCThingP2PCamera.this.mDevID + " getCameraAbilitys: " + data);
                }
            }
        });
    }

    // Instantaneous bit rate from the native camera, or 0.0 when none exists.
    @Override
    public double getVideoBitRateKbps() {
        if (!isCameraCreated("getVideoBitRateKbps")) {
            return 0.0d;
        }
        return this.thingCamera.getInstantaneousBitRateKBps();
    }

    // Switches the local capture camera. It returns -1360 without a native camera, matching the
    // guard's failure code.
    @Override
    @MainThread
    public int switchCamera() {
        L.i(TAG, this.mDevID + " switchCamera");
        if (!isCameraCreated("switchCamera")) {
            return -1360;
        }
        return this.thingCamera.switchCamera();
    }

    // Starts local video capture at the given size and rate. The first-frame flag is cleared so
    // the next local frame is reported as first.
    @Override
    @MainThread
    public int startVideoCapture(int width, int height, int frameRate) {
        L.i(TAG, EventLogBuilder.append(new StringBuilder(), this.mDevID, " startVideoCapture width= ", width, " height= ").append(height).append(" frameRate=").append(frameRate).toString());
        if (!isCameraCreated("startVideoCapture")) {
            return -1360;
        }
        this.isReceiveLocalFirstFrame = false;
        int startVideoCapture = this.thingCamera.startVideoCapture(width, height, frameRate);
        ErrorLog.log(new StringBuilder(), this.mDevID, " startVideoCapture ret =", startVideoCapture, TAG);
        return startVideoCapture;
    }

    // Stops local capture and clears the first-frame flag; returns -1360 without a camera.
    @Override
    public int stopVideoCapture() {
        L.i(TAG, this.mDevID + " stopVideoCapture");
        if (!isCameraCreated("stopVideoCapture")) {
            return -1360;
        }
        this.isReceiveLocalFirstFrame = false;
        return this.thingCamera.stopVideoCapture();
    }

    // Starts native microphone capture at the device's sample rate with a fixed channel count of
    // 1, then applies mode 3 while talking and mode 0 otherwise.
    private void audioOpenCapture() {
        if (!isCameraCreated("audioOpenCapture")) {
            return;
        }
        this.thingCamera.startAudioRecord(this.mSampleRateInHZ, 1);
        MiddlewareUtils.getContext();
        AudioRouteManager.applyAudioMode(this.mIsTalking ? 3 : 0);
    }

    private void audioCloseCapature() {
        if (!isCameraCreated("audioCloseCapature")) {
            return;
        }
        this.thingCamera.stopAudioRecord();
    }

    // Handles microphone buffers captured during talk; they are dropped when no talk is active or
    // the buffer is null.
    @Override
    public void onAudioRecordReceived(ByteBuffer byteBuffer, int sampleRate, int channelNum) {
        if (!this.mIsTalking) {
            return;
        }
        if (byteBuffer == null) {
            L.e(TAG, "receiveSpeakerEchoData pcm is null");
            return;
        }
        // Routing order: a registered echo processor wins. Otherwise, with isEchoData set, the
        // buffer goes to the single listener and every listed listener. Otherwise it is copied and
        // sent to the device.
        ISpeakerEchoProcessor iSpeakerEchoProcessor = this.mAudioProcessor;
        if (iSpeakerEchoProcessor != null) {
            iSpeakerEchoProcessor.receiveSpeakerEchoData(byteBuffer, sampleRate);
        } else if (this.isEchoData) {
            L.e(TAG, "receiveSpeakerEchoData callback");
            if (this.mOnP2PCameraListener != null) {
                this.mOnP2PCameraListener.onReceiveSpeakerEchoData(byteBuffer, sampleRate);
            }
            if (!this.listeners.isEmpty()) {
                Iterator<OnP2PCameraListener> it = this.listeners.iterator();
                while (it.hasNext()) {
                    it.next().onReceiveSpeakerEchoData(byteBuffer, sampleRate);
                }
            }
        } else {
            // The copy reads capacity bytes from the buffer's current position, so the buffer is
            // expected to be positioned at zero with all capacity bytes filled.
            int capacity = byteBuffer.capacity();
            L.d(TAG, "receiveSpeakerEchoData pcmlength " + capacity + " sampleRate " + sampleRate);
            byte[] pcm = new byte[capacity];
            byteBuffer.get(pcm, 0, capacity);
            sendAudioTalkData(pcm, capacity);
        }
    }

    // Forwards decoded device audio frame info to the single listener and the list. Until talk
    // params are known it only requests them and drops the frame.
    @Override
    public void onAudioFrameRecved(int index, ByteBuffer byteBuffer, ThingCameraAudioFrame audioFrame) {
        if (!this.initAudioParams) {
            getAudioParams();
        } else if (byteBuffer != null) {
            int capacity = byteBuffer.capacity();
            byteBuffer.get(new byte[capacity], 0, capacity);
            // Listeners get a new ThingAudioFrameInfo built from the frame's rate, channels, bit
            // width, timestamp, duration, level and progress; a null frame is not forwarded.
            if (audioFrame != null) {
                ThingAudioFrameInfo thingAudioFrameInfo = new ThingAudioFrameInfo(audioFrame.nSampleRate, audioFrame.nChannelNum, audioFrame.nBitWidth, audioFrame.nTimeStamp);
                thingAudioFrameInfo.duration = audioFrame.duration;
                thingAudioFrameInfo.pcmdb = audioFrame.pcmdb;
                thingAudioFrameInfo.progress = audioFrame.progress;
                if (this.mOnP2PCameraListener != null) {
                    this.mOnP2PCameraListener.onReceiveAudioBufferData(thingAudioFrameInfo);
                }
                if (!this.listeners.isEmpty()) {
                    Iterator<OnP2PCameraListener> it = this.listeners.iterator();
                    while (it.hasNext()) {
                        it.next().onReceiveAudioBufferData(thingAudioFrameInfo);
                    }
                }
            }
        }
    }

    // Fans one decoded video frame out to three audiences. Live weak view listeners and the list's
    // onReceiveVideoFrameData see every frame. onReceiveFrameYUVData is sent only when the
    // timestamp differs from the last forwarded one. A null frame reaches nobody.
    @Override
    public void onVideoFrameRecved(int sessionId, ByteBuffer y, ByteBuffer u, ByteBuffer v, final ThingCameraVideoFrame videoFrame) {
        boolean hasIOTCListener;
        // Only checks whether any weak reference still points to a view; the actual delivery loop
        // comes later.
        Iterator<WeakReference<IRegistorIOTCListener>> iterator = this.monitorRegistorIOTCListenerWeakList.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                hasIOTCListener = false;
                break;
            }
            WeakReference<IRegistorIOTCListener> next = iterator.next();
            if (next != null && next.get() != null) {
                hasIOTCListener = true;
                break;
            }
        }
        if (this.videoFrameInfo == null) {
            this.videoFrameInfo = new ThingVideoFrameInfo();
        }
        // A gate value of 0 marks this frame as first and moves the gate to 1; later frames are
        // flagged as not first.
        if (this.curr == 0) {
            L.i(TAG, this.mDevID + " receiveFrameYUVData monitorRegisterIOTCListener =" + hasIOTCListener + " mOnP2PCameraListener =" + (this.mOnP2PCameraListener != null) + ", listener= " + this.listeners.size());
            StateServiceUtil.uploadCameraLog(0, "receiveFrameYUVData");
            this.videoFrameInfo.setFirstFrame(true);
            this.curr++;
        } else {
            this.videoFrameInfo.setFirstFrame(false);
        }
        if (videoFrame != null) {
            this.videoFrameInfo.setWidth(videoFrame.getWidth());
            this.videoFrameInfo.setHeight(videoFrame.getHeight());
            this.videoFrameInfo.setFrameRate(videoFrame.getFrameRate());
            this.videoFrameInfo.setIsKeyFrame(videoFrame.getIsKeyFrame());
            this.videoFrameInfo.setSeiInfo(videoFrame.getSeiInfo());
            this.videoFrameInfo.setCodecId(videoFrame.getCodecId());
            this.videoFrameInfo.setDuration(videoFrame.getDuration());
            this.videoFrameInfo.setProgress(videoFrame.getProgress());
            this.videoFrameInfo.setTimeStamp(videoFrame.getTimeStamp());
            this.videoFrameInfo.setType(videoFrame.getType());
            this.videoFrameInfo.setIndex(videoFrame.getIndex());
            if (this.videoFrameInfo.isFirstFrame()) {
                CameraDebugLog.log(new StringBuilder().append(this.mDevID).append(" :nRotationSei::: "), videoFrame.nRotationSei, TAG);
            }
            this.videoFrameInfo.setnRotationSei(videoFrame.nRotationSei);
            if (hasIOTCListener) {
                Iterator<WeakReference<IRegistorIOTCListener>> iterator2 = this.monitorRegistorIOTCListenerWeakList.iterator();
                while (iterator2.hasNext()) {
                    WeakReference<IRegistorIOTCListener> next2 = iterator2.next();
                    if (next2 != null && next2.get() != null) {
                        next2.get().receiveFrameYUVData(sessionId, y, u, v, this.videoFrameInfo, this);
                    }
                }
            }
            if (!this.listeners.isEmpty()) {
                Iterator<OnP2PCameraListener> it = this.listeners.iterator();
                while (it.hasNext()) {
                    it.next().onReceiveVideoFrameData(sessionId, y, u, v, this.videoFrameInfo, this);
                }
            }
            // only forward the frame once per timestamp
            if (this.curr != this.videoFrameInfo.getTimeStamp()) {
                // Example: timestamps 40, 40 and 80 forward onReceiveFrameYUVData for 40 and 80
                // only. A frame with timestamp 0 puts the gate back to 0, so the next frame is
                // flagged first again.
                this.curr = this.videoFrameInfo.getTimeStamp();
                if (this.mOnP2PCameraListener != null) {
                    this.mOnP2PCameraListener.onReceiveFrameYUVData(sessionId, y, u, v, this.videoFrameInfo, this);
                }
                if (!this.listeners.isEmpty()) {
                    Iterator<OnP2PCameraListener> it2 = this.listeners.iterator();
                    while (it2.hasNext()) {
                        it2.next().onReceiveFrameYUVData(sessionId, y, u, v, this.videoFrameInfo, this);
                    }
                }
            }
        }
    }

    // Delivers every local capture frame to live weak view listeners. The list listeners also get
    // a first-frame flag.
    @Override
    public void onLocalVideoFrameRecved(int sessionId, ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
        Iterator<WeakReference<IRegistorIOTCListener>> iterator = this.monitorRegistorIOTCListenerWeakList.iterator();
        while (iterator.hasNext()) {
            WeakReference<IRegistorIOTCListener> next = iterator.next();
            if (next != null && next.get() != null) {
                next.get().receiveLocalVideoFrame(sessionId, y, u, v, width, height);
            }
        }
        // The flag is consumed only when the list has listeners. If none are registered, the first
        // frame after one registers is the one marked first.
        if (!this.listeners.isEmpty()) {
            boolean isFirstFrame = false;
            if (!this.isReceiveLocalFirstFrame) {
                isFirstFrame = true;
                this.isReceiveLocalFirstFrame = true;
                L.i(TAG, "onLocalVideoFrameReceive firstFrame");
            }
            Iterator<OnP2PCameraListener> it = this.listeners.iterator();
            while (it.hasNext()) {
                it.next().onLocalVideoFrameRecved(sessionId, y, u, v, width, height, isFirstFrame);
            }
        }
    }

    // Events reach only the listener list; the single mOnP2PCameraListener does not receive them.
    @Override
    public void onEventInfoReceived(int sessionId, int type, long timestamp, String msgeContext) {
        if (!this.listeners.isEmpty()) {
            Iterator<OnP2PCameraListener> it = this.listeners.iterator();
            while (it.hasNext()) {
                it.next().onEventInfoReceived(sessionId, type, timestamp, msgeContext);
            }
        }
    }

    // Called by the engine when the session state changes. The session, talk and recording state
    // is cleared on the calling thread, and listener notification is posted to the executor.
    @Override
    public void onSessionStatusChanged(final int sessionId, final int sessionStatus) {
        L.i(TAG, EventLogBuilder.append(new StringBuilder(), this.mDevID, "onSessionStatusChanged =", sessionId, " sessionStatus : ").append(sessionStatus).toString());
        StateServiceUtil.uploadCameraLog(sessionStatus, "onSessionStatusChanged");
        sendCameraLinkLog("app_connect_session_change", 4, sessionStatus + "");
        // Any status change drops the session, so isConnecting() turns false before listeners hear
        // of the change.
        this.sessionId = -1;
        this.videoTalkRequestId = -1;
        this.mIsTalking = false;
        this.mIsRecording = false;
        // Listeners are notified on this camera's executor, not on the engine thread that reported
        // the change.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (IPCThingP2PCamera.this.mOnP2PCameraListener != null) {
                    // Listeners get the camera itself as the first argument.
                    IPCThingP2PCamera.this.mOnP2PCameraListener.onSessionStatusChanged(IPCThingP2PCamera.this, sessionId, sessionStatus);
                }
                if (!IPCThingP2PCamera.this.listeners.isEmpty()) {
                    Iterator<OnP2PCameraListener> it = IPCThingP2PCamera.this.listeners.iterator();
                    while (it.hasNext()) {
                        it.next().onSessionStatusChanged(IPCThingP2PCamera.this, sessionId, sessionStatus);
                    }
                }
            }
        });
        // The frame gates are reset after posting, so the next frame after reconnecting is flagged
        // first.
        this.curr = 0L;
        this.isReceiveLocalFirstFrame = false;
    }

    // Replaces the single listener; a null argument is ignored rather than clearing it.
    @Override
    public void registorOnP2PCameraListener(OnP2PCameraListener onP2PCameraListener) {
        L.i(TAG, "registerOnP2PCameraListener ");
        if (onP2PCameraListener != null) {
            this.mOnP2PCameraListener = onP2PCameraListener;
        }
        StateServiceUtil.uploadCameraLog(0, "registerOnP2PCameraListener");
    }

    // Clears the single listener; the listener list is left untouched.
    @Override
    public synchronized void removeOnP2PCameraListener() {
        L.i(TAG, "removeOnP2PCameraListener ");
        this.mOnP2PCameraListener = null;
        StateServiceUtil.uploadCameraLog(0, "removeOnP2PCameraListener");
    }

    @Override
    public void setHttpProxy(IHttpProxy httpProxy) {
    }

    // Volatile so frame and session threads see a listener set or cleared on another thread.
    private volatile OnP2PCameraListener mOnP2PCameraListener;
    protected String mLocalkey;
    // Connect password digest computed in connect from the bean password and local key.
    protected String mPwd;

    // Requests cloud decryption keys for the given uuids, sent as a JSON array. It creates the
    // cloud helper when none exists. An empty or null list is only logged, and the listener is not
    // called.
    final void getCloudSecretsByUUID(List<String> uuids, Business.ResultListener<JSONArray> listener) {
        L.d(TAG, "getCloudSecretsByUUID enter...");
        if (this.mCloudBusiness == null) {
            this.mCloudBusiness = new CloudBusiness();
        }
        if (uuids == null || uuids.size() == 0) {
            L.e(TAG, "getCloudSecretsByUUID  uuids is null");
        } else {
            this.mCloudBusiness.getCloudSecretsByUUID(JSON.toJSONString(uuids), listener);
        }
    }

    // Returns the slices from rawTimeSlicesInfo that can be played, as {"items":[...],"count":n}.
    // Unencrypted items are kept. An encrypted item is kept only for each key entry whose uuid
    // matches and whose digest agrees with the item's "encryptMD5". Any exception yields "".
    final String filterUsablePlaybackData(String rawTimeSlicesInfo, JSONArray decryptKeyArray) {
        L.i(TAG, "filterUsablePlaybackData enter...");
        try {
            ArrayList<JSONObject> arrayList = new ArrayList<>();
            JSONArray jSONArray = JSON.parseObject(rawTimeSlicesInfo).getJSONArray("items");
            for (int i = 0; i < jSONArray.size(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                String string = jSONObject.getString("uuid");
                // An encrypted item with no key array is dropped. An item is added once per
                // matching key entry, so duplicate keys for one uuid add it more than once.
                if (jSONObject.getIntValue("encrypt") == 1) {
                    if (decryptKeyArray != null && decryptKeyArray.size() != 0) {
                        for (int j = 0; j < decryptKeyArray.size(); j++) {
                            String keyUuid = decryptKeyArray.getJSONObject(j).getString("uuid");
                            String secretKey = decryptKeyArray.getJSONObject(j).getString("secretKey");
                            if (keyUuid.equals(string) && !TextUtils.isEmpty(secretKey)) {
                                // The key's SHA256Util digest is cut to at most 32 characters and
                                // Base64-encoded before comparison. For example, a 64-character
                                // digest string keeps its first 32 characters, which encode to a
                                // 44-character Base64 string.
                                String sha256 = SHA256Util.sha256(secretKey);
                                if (sha256.length() > 32) {
                                    sha256 = sha256.substring(0, 32);
                                }
                                // keep the encrypted item only when its key digest matches
                                if (TextUtils.equals(new String(Base64.encodeBase64(sha256.getBytes())), jSONObject.getString("encryptMD5"))) {
                                    arrayList.add(jSONObject);
                                }
                            }
                        }
                    }
                } else {
                    arrayList.add(jSONObject);
                }
            }
            // count is the size of the filtered list, not the count in the input.
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("items", JSON.toJSON(arrayList));
            jSONObject2.put("count", Integer.valueOf(arrayList.size()));
            String jSONString = jSONObject2.toJSONString();
            L.i(TAG, "filterUsablePlaybackData result = " + jSONString);
            return jSONString;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // Scans the slices once to collect distinct non-empty uuids in first-seen order and whether
    // every item is unencrypted. Example: uuids a (encrypt 0), a (encrypt 1), b give uuids [a, b]
    // and isAllDataNoEncrypt false. It returns null on parse failure.
    final Map<String, Object> preParsePlaybackData(String rawTimeSlicesInfo) {
        try {
            HashMap<String, Object> hashMap = new HashMap<>();
            L.i(TAG, " preParsePlaybackData enter...");
            JSONArray jSONArray = JSON.parseObject(rawTimeSlicesInfo).getJSONArray("items");
            ArrayList<String> arrayList = new ArrayList<>();
            boolean allDataNoEncrypt = true;
            for (int i = 0; i < jSONArray.size(); i++) {
                String string = jSONArray.getJSONObject(i).getString("uuid");
                if (jSONArray.getJSONObject(i).getIntValue("encrypt") == 1) {
                    allDataNoEncrypt = false;
                }
                if (!TextUtils.isEmpty(string) && !arrayList.contains(string)) {
                    arrayList.add(string);
                }
            }
            hashMap.put("uuids", arrayList);
            hashMap.put("isAllDataNoEncrypt", Boolean.valueOf(allDataNoEncrypt));
            L.i(TAG, " preParsePlaybackData end...  uuids=" + JSON.toJSONString(arrayList) + "  isAllDataNoEncrypt=" + allDataNoEncrypt);
            return hashMap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Reads "count" from the slice JSON. A missing count gives 0, and unparsable input gives
    // -1450.
    final int parsePlaybackDataCount(String rawTimeSlicesInfo) {
        try {
            L.i(TAG, " parsePlaybackDataCount enter...");
            return JSON.parseObject(rawTimeSlicesInfo).getIntValue("count");
        } catch (Exception e) {
            e.printStackTrace();
            return -1450;
        }
    }

    @Override
    public void setEchoData(boolean isEchoData) {
        this.isEchoData = isEchoData;
    }

    // Keeps obj strongly referenced in callbackBox until removeRef removes it.
    @Override
    public void addRef(Object obj) {
        this.callbackBox.add(obj);
    }

    @Override
    public void removeRef(Object obj) {
        this.callbackBox.remove(obj);
    }

    // Sends one link-log entry with the given type, level and error text, tagged with the current
    // clientTraceId.
    private void sendCameraLinkLog(String type, int level, String errorCode) {
        StateServiceUtil.sendCameraLinkLog(new CameraLinkLogBean().setType(type).setTraceId(this.clientTraceId).setLevel(level).setErrorCode(errorCode));
    }
}
