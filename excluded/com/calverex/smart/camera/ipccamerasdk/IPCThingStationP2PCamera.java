/*
 * Drives a camera that sits behind a parent station device. createDevice resolves the sub-device
 * and its parent from the home data cache, takes the product id and local key from the parent, and
 * builds the native camera handle from the P2P id, parent id and node id. connect then hashes the
 * configured password with that local key and opens a session whose call shape depends on the P2P
 * type. linkToNvr attaches the sub-device over a given session, and isLinked tracks that link;
 * both disconnect overloads, session status changes and unLinkToNvr clear it. createDevice must
 * run before connect, since connect needs the bean, the key and the camera handle.
 */
package com.calverex.smart.camera.ipccamerasdk;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.camera.camera2.internal.StringConcat;
import androidx.media3.common.t;

import app.mapper.ResultMapper;

import com.calverex.smart.android.camera.sdk.ThingIPCSdk;
import com.calverex.smart.camera.ThingCamera;
import com.calverex.smart.camera.ThingCameraEngine;
import com.calverex.smart.camera.api.ThingCameraConstants;
import com.calverex.smart.camera.api.ThingCameraInterface;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.calverex.smart.camera.chaos.middleware.MiddlewareUtils;
import com.calverex.smart.camera.ipccamerasdk.bean.ConfigCameraBean;
import com.calverex.smart.camera.middleware.CameraDebugLog;
import com.calverex.smart.camera.middleware.CameraHolder;
import com.calverex.smart.camera.middleware.CameraListenerBridge;
import com.calverex.smart.camera.middleware.CameraRecycler;
import com.calverex.smart.camera.middleware.MessageLog;
import com.calverex.smart.camera.middleware.NetworkTypeUtils;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.camera.utils.chaos.MD5Utils;
import com.calverex.smart.camera.utils.chaos.SHA256Utils;
import com.calverex.smart.sdk.bean.DeviceBean;

@Keep
public class IPCThingStationP2PCamera extends IPCThingP2PCamera {

    private static final String TAG = "IPCThingStationP2PCamera";
    /**
     * True only after a link callback reported a non-negative code; getLinkedToNvr returns it.
     */
    private boolean isLinked;
    /**
     * Node id of the sub-device under its parent, passed to the native camera when it is created.
     */
    private String nodeId;
    /**
     * Device id of the parent station, set in createDevice and used both to fetch the parent's
     * product id and local key and to create the native camera.
     */
    private String parentDid;
    public static final int ZERO_CODE = 0;

    @Override
    public void destroyP2P() {
        super.destroyP2P();
    }

    @Override
    @SuppressLint({"MissingPermission"})
    public void connect(OperationDelegateCallBack operationDelegateCallBack, boolean refineErrorCode) {
        // Without a prior successful createDevice there is no bean or camera handle, so the call
        // fails at once with -1310.
        if (this.mBean == null || this.thingCamera == null) {
            if (operationDelegateCallBack != null) {
                operationDelegateCallBack.onFailure(this.sessionId, 0, -1310);
                return;
            }
            return;
        }
        // isStartConnect is raised before the duplicate-call guard below, so it is set even when
        // this call returns early.
        isStartConnect = true;
        String password = this.mBean.getPassword();
        this.mP2PType = this.mBean.getP2pType();
        this.token = this.mBean.getToken();
        this.isLan = this.mBean.isLan();
        // The session password is an MD5 Base64 digest built from the bean password, the "||"
        // separator and the parent's local key from createDevice, so a changed local key changes
        // the digest.
        this.mPwd = MD5Utils.md5AsBase64(ResultMapper.builderOfTwo(password, "||").append(mLocalkey).toString());
        this.clientTraceId = this.mBean.getClientTraceId();
        this.skills = this.mBean.getSkill();
        // The engine's network type is refreshed from the current connection before each connect
        // attempt.
        ThingCameraEngine.getInstance().setNetWorkType(ThingCameraConstants.NetWorkType.intToEnum(NetworkTypeUtils.getNetworkType(MiddlewareUtils.getContext())));
        L.i(TAG, "connect " + System.identityHashCode(this) + " Thread " + Thread.currentThread().getName());
        // A missing P2P id, or an attempt already in progress, returns with no callback at all, so
        // a caller waiting on the delegate gets no answer in this case.
        if (this.mDid == null || isConnecting) {
            return;
        }
        isConnecting = true;
        // An empty trace id is replaced so the native connect always receives a non-empty value.
        if (TextUtils.isEmpty(this.clientTraceId)) {
            this.clientTraceId = "invalid";
        }
        String configJson = this.mBean.getConfigJson();
        this.cameraConfig = configJson;
        // The config is applied only when present; its result is only logged and does not stop the
        // connect.
        if (!TextUtils.isEmpty(configJson)) {
            MessageLog.log("setCameraConfig ", this.thingCamera.setCameraConfig(this.cameraConfig), TAG);
        }
        int p2pType = this.mP2PType;
        // Type 2 connects with the init string; type 4 uses the token, skills and LAN flag, adding
        // the trailing 0 argument only when the connect optimization switch is off. Any other type
        // leaves sessionId as it was before this call.
        if (2 == p2pType) {
            this.sessionId = this.thingCamera.connect("admin", this.mPwd, mInitString, this.clientTraceId);
        } else if (4 == p2pType) {
            if (MiddlewareUtils.isSDKConnectOptimize()) {
                this.sessionId = this.thingCamera.connect("admin", this.mPwd, this.token, this.skills, this.clientTraceId, this.isLan);
            } else {
                this.sessionId = this.thingCamera.connect("admin", this.mPwd, this.token, this.skills, this.clientTraceId, this.isLan, 0);
            }
            L.i(TAG, this.mDevID + " station connect isLan: " + this.isLan);
        }
        // isConnecting is cleared before the result is checked, so a failed attempt can be retried
        // right away.
        isConnecting = false;
        if (this.sessionId < 0) {
            L.i(TAG, "connect failure ... " + this.sessionId + " refineErrorCode =" + refineErrorCode);
            // Unless refined codes are asked for, any timeout code collapses to -3. For example, a
            // timeout code with refineErrorCode false reaches the delegate as -3, while with true
            // it passes through unchanged.
            if (!refineErrorCode && IPCThingP2PCamera.TimeoutErrorCodes.contains(this.sessionId)) {
                this.sessionId = -3;
            }
            if (operationDelegateCallBack != null) {
                operationDelegateCallBack.onFailure(this.sessionId, 0, this.sessionId);
                return;
            }
            return;
        }
        // Audio parameters are fetched only once a non-negative session id exists.
        getAudioParams();
        CameraDebugLog.log(new StringBuilder("connect success ... "), this.sessionId, TAG);
        if (operationDelegateCallBack != null) {
            operationDelegateCallBack.onSuccess(this.sessionId, 0, "connect success");
        }
    }

    @Override
    public void createDevice(OperationDelegateCallBack operationDelegateCallBack, ConfigCameraBean configCameraBean) {
        // The bean is stored before the null check, so a null bean also replaces the previously
        // stored one.
        this.mBean = configCameraBean;
        if (configCameraBean == null) {
            L.i(TAG, "ConfigCameraBean is null.");
            if (operationDelegateCallBack != null) {
                operationDelegateCallBack.onFailure(0, 0, -1310);
                return;
            }
            return;
        }
        this.mDid = configCameraBean.getP2pId();
        this.mDevID = this.mBean.getDevId();
        // The sub-device must be present in the home data cache, otherwise -1350 is reported.
        DeviceBean deviceBean = ThingIPCSdk.getHomeProxy().getDataInstance().getDeviceBean(this.mDevID);
        if (deviceBean == null) {
            L.i(TAG, "subDeviceBean is null.");
            if (operationDelegateCallBack != null) {
                operationDelegateCallBack.onFailure(0, 0, -1350);
                return;
            }
            return;
        }
        String parentDevId = deviceBean.getParentDevId();
        this.parentDid = parentDevId;
        // A device without a parent id fails with -1310.
        if (parentDevId == null) {
            L.i(TAG, " parentDid is not null, please review your code  !!! ");
            if (operationDelegateCallBack != null) {
                operationDelegateCallBack.onFailure(0, 0, -1310);
                return;
            }
            return;
        }
        this.nodeId = deviceBean.getNodeId();
        DeviceBean parentDeviceBean = ThingIPCSdk.getHomeProxy().getDataInstance().getDeviceBean(this.parentDid);
        if (parentDeviceBean == null) {
            L.i(TAG, " ParentDevice is not null, please review your code  !!! ");
            if (operationDelegateCallBack != null) {
                operationDelegateCallBack.onFailure(0, 0, -1350);
                return;
            }
            return;
        }
        // Product id and local key come from the parent station, not the sub-device; connect later
        // uses this local key for the password digest.
        this.mPid = parentDeviceBean.getProductId();
        this.mLocalkey = parentDeviceBean.getLocalKey();
        this.mInitString = this.mBean.getInitString();
        this.mP2PType = this.mBean.getP2pType();
        String localId = this.mBean.getLocalId();
        this.localId = localId;
        // Native initialization runs with the bean's init string, P2P type and local id before the
        // camera handle is created.
        initNativeOnce(this.mInitString, this.mP2PType, localId);
        L.i(TAG, "createDevice " + System.identityHashCode(this) + " Thread " + Thread.currentThread().getName());
        // An existing handle is kept, so repeated createDevice calls reuse it; after unLinkToNvr
        // nulls it, a new one is built here.
        if (this.thingCamera == null) {
            this.thingCamera = ThingCamera.createCamera(this.mDid, this.parentDid, this.nodeId, ThingCameraConstants.P2PType.intToEnum(this.mP2PType), this.mPid, new CameraListenerBridge(this));
        }
        String did = this.mDid;
        ThingCameraInterface thingCameraInterface = this.thingCamera;
        // The recycler's holder for this instance gets the current P2P id and camera handle,
        // overwritten on each call.
        CameraHolder cameraHolder = CameraRecycler.getInstance().findOrCreateHolder(this);
        cameraHolder.did = did;
        cameraHolder.thingCamera = thingCameraInterface;
        if (operationDelegateCallBack != null) {
            operationDelegateCallBack.onSuccess(0, 0, "");
        }
    }

    @Override
    public void disconnect(OperationDelegateCallBack operationDelegateCallBack) {
        super.disconnect(operationDelegateCallBack);
        // The link flag is cleared after the parent's disconnect has run.
        this.isLinked = false;
    }

    @Override
    public boolean getLinkedToNvr() {
        return this.isLinked;
    }

    /**
     * Logs the request with the password masked, then, if the camera exists, asks it to link the
     * sub-device at the given index on the given session, passing a digest that SHA256Utils
     * computes from password:secretKey and subDid.
     */
    @Override
    public void linkToNvr(String subDid, String nvrDid, final int index, final int sessionId, String password, String secretKey, final OperationDelegateCallBack operationDelegateCallBack) {
        super.linkToNvr(subDid, nvrDid, index, sessionId, password, secretKey, operationDelegateCallBack);
        StringBuilder builder = StringConcat.newBuilder("linkToNvr   nvrDid:", nvrDid, "  SubDid:", subDid, " sessionId:");
        t.m(builder, sessionId, " index:", index, "   password:");
        // the password itself is kept out of the log
        builder.append("***");
        L.i(TAG, builder.toString());
        // Nothing below runs unless isCameraCreated passes.
        if (isCameraCreated("linkToNvr", operationDelegateCallBack)) {
            isStartConnect = true;
            final int linkResult = this.thingCamera.linkToNvr(index, sessionId, subDid, SHA256Utils.sha256AsBase64(password + ":" + secretKey, subDid), (result, code) -> {
                // The asynchronous result updates isLinked only when a delegate was supplied; on
                // success the delegate is notified first and audio parameters are fetched after
                // it.
                if (operationDelegateCallBack != null) {
                    if (code >= 0) {
                        this.isLinked = true;
                        operationDelegateCallBack.onSuccess(sessionId, 0, result);
                        getAudioParams();
                        return;
                    }
                    this.isLinked = false;
                    operationDelegateCallBack.onFailure(sessionId, 0, code);
                }
            });
            // A negative immediate return from the native link call is reported as a failure right
            // away; a non-negative one leaves the outcome to the asynchronous callback above.
            if (linkResult >= 0 || operationDelegateCallBack == null) {
                return;
            }
            this.isLinked = false;
            operationDelegateCallBack.onFailure(sessionId, 0, linkResult);
        }
    }

    @Override
    public void onSessionStatusChanged(int sessionId, int status) {
        super.onSessionStatusChanged(sessionId, status);
        // Any session status change drops the link flag, whatever the new status is.
        this.isLinked = false;
    }

    @Override
    public void unLinkToNvr() {
        super.unLinkToNvr();
        L.i(TAG, "unLinkToNvr :" + this.mDevID);
        this.isLinked = false;
        // Unlinking destroys the native camera and nulls the field, so connect fails with -1310
        // until createDevice builds a new one.
        ThingCameraInterface thingCameraInterface = this.thingCamera;
        if (thingCameraInterface == null) {
            return;
        }
        thingCameraInterface.destroy();
        this.thingCamera = null;
    }

    @Override
    public void disconnect(boolean force, OperationDelegateCallBack operationDelegateCallBack) {
        super.disconnect(force, operationDelegateCallBack);
        this.isLinked = false;
    }
}
