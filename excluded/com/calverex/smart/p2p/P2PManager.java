/*
 * Wraps the native P2P SDK behind the IThingP2P interface, and most methods forward straight to
 * static ThingP2PSDK calls. The constructor loads the native library once and installs a
 * P2PSdkListener whose host is this instance. Device-based connects first fetch an RTC config,
 * through the injected IHttpProxy when one is set and otherwise through a P2PBusiness request.
 * They then check the returned type, derive a password from the device's local key, run the native
 * connect on a new thread and send authorization if that succeeds. Every asynchronous result
 * reaches the caller's IThingP2PCallback on the main thread via notifyResult, while the init
 * methods wire MQTT messages into the SDK's signaling and remote-online calls.
 */
package com.calverex.smart.p2p;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.mqtt.MqttMessageBean;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.p2p.api.IHttpProxy;
import com.calverex.smart.p2p.api.IThingP2P;
import com.calverex.smart.p2p.callback.IHttpProxyResultCallback;
import com.calverex.smart.p2p.callback.IThingP2PCallback;
import com.calverex.smart.p2p.callback.IThingP2PSessionStateChangeCallback;
import com.calverex.smart.p2p.p2psdk.ThingP2PSDK;
import com.calverex.smart.p2p.toolkit.api.IBuilder;
import com.calverex.smart.p2p.utils.IMqttServiceUtils;
import com.calverex.smart.p2p.utils.P2PMQTTServiceManager;
import com.calverex.smart.sdk.api.IThingDeviceListManager;
import com.calverex.smart.sdk.api.IThingGetBeanCallback;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class P2PManager implements IThingP2P, P2PListenerHost {

    /**
     * Shared by all instances. It is set only under the class lock in loadNativeLibrary and
     * cleared by deInitP2P, so a later constructor loads the library again; volatile lets the
     * unlocked read in deInitP2P see the latest value.
     */
    public static volatile boolean libLoaded = false;

    // Native connect results that are reported to callers as -3
    public static final ArrayList<Integer> errorCodes = new ArrayList<>(Arrays.asList(
            -33, -38, -39, -40, -50, -52, -53));


    /**
     * Method references are held in final fields so both init methods pass the same callback
     * objects to the MQTT service on every call.
     */
    public final IThingGetBeanCallback<String> mqtt302Callback = P2PManager::onMqtt302Message;
    public final IThingGetBeanCallback<MqttMessageBean> deviceOnlineCallback = P2PManager::onDeviceOnline;
    /**
     * Assigned by the non-proxy branch of fetchCameraInfoAndConnect, with each call replacing the
     * previous one; connectBreak, disConnect and destroy call onDestroy only on the latest
     * instance.
     */
    public P2PBusiness business;
    public IMqttServiceUtils mqttService;
    /**
     * Plain ArrayList with no locking; addSessionStateChangeCallback keeps it free of duplicates.
     */
    public List<IThingP2PSessionStateChangeCallback> sessionStateCallbacks = new ArrayList<>();
    /**
     * When non-null, fetchCameraInfoAndConnect sends the config request through this proxy instead
     * of P2PBusiness.
     */
    public IHttpProxy httpProxy;


    /**
     * The library is loaded before the listener is handed to ThingP2PSDK, and the listener's host
     * is this instance, so SDK events come back here.
     */
    public P2PManager() {
        loadNativeLibrary();
        P2PSdkListener listener = new P2PSdkListener();
        listener.setHost(this);
        ThingP2PSDK.setListener(listener);
    }






    @Override
    public int initLogModule() {
        return ThingP2PSDK.initLogModule();
    }

    /**
     * Keeps the proxy for this class's own config requests and also hands it to the SDK.
     */
    @Override
    public void setHttpProxy(IHttpProxy httpProxy) {
        this.httpProxy = httpProxy;
        ThingP2PSDK.setHttpProxy(httpProxy);
    }







    @Override
    public void addSessionStateChangeCallback(IThingP2PSessionStateChangeCallback callback) {
        // The duplicate check uses equals, so registering the same callback twice leaves one
        // entry, and a single remove takes it out.
        if (!sessionStateCallbacks.contains(callback)) {
            sessionStateCallbacks.add(callback);
        }
    }

    @Override
    public void removeSessionStateChangeCallback(IThingP2PSessionStateChangeCallback callback) {
        sessionStateCallbacks.remove(callback);
    }

    /**
     * Creates the MQTT service on first use and reuses it after that, registering the same two
     * callback objects on each call. The SDK receives the caller's string together with two fixed
     * strings.
     */
    @Override
    public int init(String str) {

        if (mqttService == null) {
            mqttService = P2PMQTTServiceManager.newInstance();
        }

        mqttService.registerMqtt302(mqtt302Callback);
        mqttService.registerDeviceOnlineListener(deviceOnlineCallback);
        ThingP2PSDK.initLogModule();
        return ThingP2PSDK.init(str, "ThingSmart", "0.0.0");
    }

    /**
     * Does the same setup as init(String), except that the log module starts before the listeners
     * are registered and the caller supplies all three SDK arguments.
     */
    @Override
    public int init(String appKey, String secKey, String uid) {

        if (mqttService == null) {
            mqttService = P2PMQTTServiceManager.newInstance();
        }
        ThingP2PSDK.initLogModule();
        mqttService.registerMqtt302(mqtt302Callback);
        mqttService.registerDeviceOnlineListener(deviceOnlineCallback);

        return ThingP2PSDK.init(appKey, secKey, uid);
    }

    @Override
    public int closePreConnect(String str, int i) {
        return ThingP2PSDK.closePreConnect(str, i);
    }


    @Override
    public int startPreConnect(String sessionId, String p2pConfig) {
        return ThingP2PSDK.startPreConnect(sessionId, p2pConfig);
    }

    /**
     * Ends any config request still held in business before the native session is broken.
     */
    @Override
    public int connectBreak(String sessionId) {
        if (business != null) {
            business.onDestroy();
        }
        return ThingP2PSDK.connectBreak(sessionId);
    }

    @Override
    public String connectWithDevId(String devId, int connType, int timeoutMs, final IThingP2PCallback callback) {
        return fetchCameraInfoAndConnect(devId, connType, timeoutMs, callback, true);
    }

    @Override
    public int setSignaling(String sessionId, int type) {
        return ThingP2PSDK.setSignaling(sessionId, type);
    }




    @Override
    public void destroy() {
        if (business != null) {
            business.onDestroy();
        }
        ThingP2PSdk.getP2PBuilder().getILog().i("ThingP2PManager", " destroy ");
    }

    @Override
    public int uploadLog(int fcc, String tag) {
        return ThingP2PSDK.uploadLog(fcc, tag);
    }

    /**
     * Calls the SDK's setRemoteOnline rather than a separate resend call.
     */
    @Override
    public int resendOffer(String str) {
        return ThingP2PSDK.setRemoteOnline(str);
    }

    @Override
    public int activeCheck(int i) {
        return ThingP2PSDK.activeCheck(i);
    }

    @Override
    public void enableLogReport(boolean isLogEnabled) {
        ThingP2PSDK.enableLogReport(isLogEnabled);
    }

    /**
     * Unlike init, this neither touches the MQTT service nor starts the log module.
     */
    @Override
    public int initP2P(String str) {
        return ThingP2PSDK.init(str, "ThingSmart", "0.0.0");
    }

    @Override
    public int initP2P(String str, String str2, String str3) {
        return ThingP2PSDK.init(str, str2, str3);
    }

    @Override
    public String connect(String devId, int connType, int timeoutMs, IThingP2PCallback callback) {
        return fetchCameraInfoAndConnect(devId, connType, timeoutMs, callback, false);
    }

    @Override
    public String connect(String devId, String p2pConfig, String traceId, int connType, int timeoutMs, IThingP2PCallback callback) {
        // Uses devId as both session id and device id and passes a null skill, so doConnect takes
        // the plain connect path with forceRelay 0, and listed error codes become -3.
        return connectAsync(devId, devId, null, p2pConfig, traceId, connType, timeoutMs, 0, callback, false);
    }

    /**
     * Returns the trace id at once, and the connect result arrives later through the callback.
     * Server errors on the business path are made negative: a server code "12" gives -1012, "-5"
     * stays -5, and an unparseable code or a null error gives -1001.
     */
    public final String fetchCameraInfoAndConnect(final String devId, final int connType, final int timeoutMs, final IThingP2PCallback callback, boolean isP2pV3) {
        // Computed before the request so that the same id is sent with the request and returned to
        // the caller synchronously.
        final String ctId = P2PUtils.getTraceId(devId);
        if (null != httpProxy) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ctId", ctId);
                jsonObject.put("devId", devId);
                jsonObject.put("bizDM", "ipc");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            httpProxy.onHttpRequest("thing.m.rtc.config.get_1.0", devId, jsonObject.toString(), new IHttpProxyResultCallback() {
                @Override
                public void onSuccess(String ret) {
                    JSONObject cameraInfoBean = null;
                    try {
                        // A parse failure leaves cameraInfoBean null, which handleCameraInfo
                        // reports as -1011.
                        cameraInfoBean = JSON.parseObject(ret);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    handleCameraInfo(devId, ctId, connType, timeoutMs, cameraInfoBean, callback, isP2pV3);
                }

                @Override
                public void onError(int i, String s) {
                    // The proxy's error code goes to the caller unchanged.
                    notifyResult(callback, i);
                    ThingP2PSdk.getP2PBuilder().getILog().e("ThingP2PManager", "requestCameraInfo onFailure");
                }
            });
        } else {
            // A new instance is created on every call and replaces the field, so only this latest
            // request can be cancelled through business.
            business = new P2PBusiness();
            Business.ResultListener<JSONObject> p2pSessionRequester = new Business.ResultListener<JSONObject>() {
                @Override
                public void onFailure(BusinessResponse error, JSONObject errMsg, String url) {
                    if (error != null) {
                        try {
                            int errorCode = Integer.parseInt(error.getErrorCode());
                            // Non-negative server codes are mapped below -1000
                            int code = errorCode >= 0 ? -(errorCode + 1000) : errorCode;
                            notifyResult(callback, code);
                            return;
                        } catch (Exception e) {

                        }
                    }
                    notifyResult(callback, -1001);
                    ThingP2PSdk.getP2PBuilder().getILog().e("ThingP2PManager", "requestCameraInfo onFailure");
                }

                @Override
                public void onSuccess(BusinessResponse response, JSONObject cameraInfoBean, String url) {
                    handleCameraInfo(devId, ctId, connType, timeoutMs, cameraInfoBean, callback, isP2pV3);
                }
            };

            ApiParams apiParams = new ApiParams("thing.m.rtc.config.get", "1.0");
            apiParams.putPostData("devId", devId);
            apiParams.setBizDM("ipc");
            apiParams.setCtId(ctId);
            apiParams.setSessionRequire(true);
            business.asyncRequest(apiParams, JSONObject.class, p2pSessionRequester);
        }
        return ctId;
    }

    /**
     * sessionId is the native connect result. A negative value means failure, so no authorization
     * is sent and the code is passed on. Otherwise the credentials are sent, and the callback
     * receives the session id whatever sendAuthorizationInfo returns, since that return value is
     * only logged.
     */
    private void authorize(String authCode, int timeoutMs, IThingP2PCallback callback, int sessionId) {
        if (sessionId >= 0) {
            int ret = ThingP2PSDK.sendAuthorizationInfo(sessionId, 0, timeoutMs, "admin", authCode, authCode.length());
            ThingP2PSdk.getP2PBuilder().getILog().e("ThingP2PManager", "sendAuthorizationInfo ret =" + ret);
        }
        notifyResult(callback, sessionId);
    }

    /**
     * Synchronous variant. A listed native code such as -38 is returned as -3, while any other
     * value, such as -2 or a session id, passes through unchanged.
     */
    @Override
    public int connect(String sessionId, String devId, String p2pConfig, int timeoutMs, int isTurn) {
        int result = ThingP2PSDK.connect(sessionId, devId, p2pConfig, timeoutMs, isTurn);
        return errorCodes.contains(result) ? -3 : result;
    }

    /**
     * Calls the native deInit only while libLoaded is true, then clears the flag. A repeat call
     * returns 0 without touching the SDK until the library is loaded again.
     */
    @Override
    public int deInitP2P() {
        ThingP2PSdk.getP2PBuilder().getILog().i("ThingP2PManager", " deInitP2P " + libLoaded);
        if (libLoaded) {
            int deInitRet = ThingP2PSDK.deInit();
            libLoaded = false;
            return deInitRet;
        }
        return 0;
    }


    @Override
    public int disConnect(int i) {
        if (business != null) {
            business.onDestroy();
        }
        return ThingP2PSDK.disConnect(i, false);
    }

    @Override
    public int disConnect(int i, boolean force) {
        if (business != null) {
            business.onDestroy();
        }
        return ThingP2PSDK.disConnect(i, force);
    }

    /**
     * Does not deinitialize the native SDK. It only cancels the pending business request and logs,
     * and it always returns 0.
     */
    @Override
    public int deInit() {
        ThingP2PSdk.getP2PBuilder().getILog().i("ThingP2PManager", " deInit ");
        destroy();
        return 0;
    }

    @Override
    public int sendAuthorizationInfo(int sessionId, int chnIndex, int streamType, String username, String password, int authMode) {
        return ThingP2PSDK.sendAuthorizationInfo(sessionId, chnIndex, streamType, username, password, authMode);
    }

    @Override
    public int recvData(int sessionId, int chnIndex, byte[] data, int len, int frameType) {
        return ThingP2PSDK.recvData(sessionId, chnIndex, data, len, frameType);
    }

    @Override
    public int sendData(int sessionId, int chnIndex, byte[] data, int len, int frameType) {
        return ThingP2PSDK.sendData(sessionId, chnIndex, data, len, frameType);
    }

    @Override
    public void setLogEnabled(boolean enabled) {
        IBuilder p2PBuilder = ThingP2PSdk.getP2PBuilder();
        if (p2PBuilder != null) {
            p2PBuilder.getILog().setLogEnabled(enabled);
        }
    }

    @Override
    public int closeAllSessions() {
        return ThingP2PSDK.closeAllSessions();
    }

    @Override
    public String getVersion() {
        return ThingP2PSDK.getP2pVersion();
    }

    @Override
    public int setRemoteOnline(String sessionId) {
        return ThingP2PSDK.setRemoteOnline(sessionId);
    }

    /**
     * The MQTT message's data id is passed to the SDK as the session id to mark online.
     */
    public static void onDeviceOnline(MqttMessageBean bean) {
        ThingP2PSDK.setRemoteOnline(bean.getDataId());
    }

    /**
     * The raw message is passed as the signaling string and its length as the int argument; a null
     * or empty message gives 0.
     */
    public static void onMqtt302Message(String message) {
        L.i("ThingP2PManager", "mqtt302Callback onResult: " + message);
        ThingP2PSDK.setSignaling(message, TextUtils.isEmpty(message) ? 0 : message.length());
    }


    /**
     * The instance is created, and the library loaded, when SingletonHolder is first accessed. JVM
     * class initialization runs that constructor only once, even under concurrent access.
     */
    public static class SingletonHolder {
        public static final P2PManager INSTANCE = new P2PManager();
    }


    /**
     * When called off the main thread, posts the call to the main Looper through a new Handler and
     * returns; on the main thread it calls the callback directly. A null callback drops the
     * result.
     */
    public final void notifyResult(final IThingP2PCallback callback, final int result) {
        if (callback != null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                };
                Handler mainhandler = new Handler(Looper.getMainLooper());
                mainhandler.post(runnable);
                return;
            }
            callback.onResult(result);
        }
    }





    /**
     * Error codes: -1011 for a null config or a JSON failure, -1021 when p2pSpecifiedType is not
     * 4, and -1020 when the device is not in the local device list. The connect password is
     * md5(password + "||" + localKey), so "abc" and "k1" hash the string "abc||k1".
     */
    public final void handleCameraInfo(String devId, String ctId, int connType, int timeoutMs, JSONObject cameraInfoBean, IThingP2PCallback callback, boolean isP2pV3) {
        if (cameraInfoBean == null) {
            ThingP2PSdk.getP2PBuilder().getILog().e("ThingP2PManager", "requestCameraInfo cameraInfoBean is null");
            notifyResult(callback, -1011);
            return;
        }

        try {

            String devicePassword;
            String p2pConfig;
            String skill;
            // fastjson's getIntValue gives 0 for a missing key, so a config without this field
            // ends in -1021.
            int p2pSpecifiedType = cameraInfoBean.getIntValue("p2pSpecifiedType");
            if (4 == p2pSpecifiedType) {
                devicePassword = cameraInfoBean.getString("password");
                p2pConfig = cameraInfoBean.getString("p2pConfig");
                skill = cameraInfoBean.getString("skill");
            } else {
                notifyResult(callback, -1021);
                return;
            }

            IThingDevicePlugin threeDevice = PluginManager.service(IThingDevicePlugin.class);
            IThingDeviceListManager deviceInstance;
            DeviceBean deviceBean = null;
            // The plugin or its device manager may be absent, which also ends in -1020.
            if (threeDevice != null && ((deviceInstance = threeDevice.getThingSmartDeviceInstance()) != null)) {
                deviceBean = deviceInstance.getDev(devId);
            }

            if (deviceBean == null) {
                notifyResult(callback, -1020);
                return;
            }

            String localKey = deviceBean.getLocalKey();
            String pwdCombine = devicePassword + "||" + localKey;
            String password = P2PUtils.md5(pwdCombine);

            // The connect result is chained into authorize, which treats it as the session id.
            connectAsync(devId, devId, skill,
                    p2pConfig, ctId, connType, timeoutMs, 0,
                    result -> authorize(password, timeoutMs, callback, result), isP2pV3);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyResult(callback, -1011);
            ThingP2PSdk.getP2PBuilder().getILog().e("ThingP2PManager", "parse requestP2PSession ret error");
        }
    }

    public final String connectAsync(String sessionId, String devId, String skill,
                                String p2pConfig, String traceId, int connectionType,
                                int timeoutMs, int forceRelay, IThingP2PCallback callback,
                                boolean isP2pV3) {
        // An empty or null trace id is derived from the session id, so the returned id always
        // identifies this attempt.
        final String traceIdStr = TextUtils.isEmpty(traceId) ? P2PUtils.getTraceId(sessionId)
                : traceId;
        // A timeout of zero or less falls back to a default: connectionType 1 gets 3000 ms and any
        // other type 15000 ms, while for example 5000 stays 5000.
        final int finalTimeoutMs = timeoutMs <= 0 ? (connectionType == 1 ? 3000 : 15000) : timeoutMs;
        final P2PManager manager = this;

        // The native connect runs on a new thread, so this returns the trace id before the connect
        // finishes, and the result is delivered through notifyResult.
        new Thread(() -> manager.doConnect(skill, sessionId, p2pConfig, traceIdStr,
                connectionType, finalTimeoutMs, devId, forceRelay, isP2pV3,
                callback)).start();

        return traceIdStr;
    }

    private void doConnect(String skill, String sessionId, String p2pConfig,
                          String traceId, int connectionType, int timeoutMs,
                          String devId, int forceRelay, boolean isP2pV3,
                          IThingP2PCallback callback) {
        // A non-empty skill selects connectV3, which also takes devId and forceRelay; otherwise
        // the plain connect ignores both.
        int result = TextUtils.isEmpty(skill)
                ? ThingP2PSDK.connect(sessionId, p2pConfig, traceId, connectionType, timeoutMs)
                : ThingP2PSDK.connectV3(sessionId, devId, skill, p2pConfig, traceId,
                        connectionType, timeoutMs, forceRelay);

        // Only non-V3 connects collapse the listed codes, for example -50 to -3; V3 callers see
        // the native code.
        if (!isP2pV3 && errorCodes.contains(result)) {
            result = -3;
        }
        notifyResult(callback, result);
    }

    /**
     * The class lock makes concurrent constructors load the library only once while libLoaded
     * stays true.
     */
    public static void loadNativeLibrary() {
        synchronized (P2PManager.class) {
            if (!libLoaded) {
                ThingP2PSdk.getP2PBuilder().getILibLoader().loadLibrary("ThingP2PSDK");
                libLoaded = true;
            }
        }
    }
}
