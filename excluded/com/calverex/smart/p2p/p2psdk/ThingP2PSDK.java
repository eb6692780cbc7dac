/*
 * Bridges a native P2P library and the app: the native methods call into the library, while the
 * public static Java methods take requests and report results back through native setters such as
 * setHttpResponse and setSignalingSendResult. An HTTP request goes through the installed
 * IHttpProxy when one is set, otherwise through a BusinessRequest. Either way the reply is
 * returned via setHttpResponse under the same apiName. Three static fields hold shared state (the
 * proxy, the listener and the log-report flag), so their setters take effect for every later call.
 * Log, signaling and session-state calls are forwarded to the stat-event sink,
 * P2PMQTTServiceManager and the session-state callbacks held by P2PManager.
 */
package com.calverex.smart.p2p.p2psdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.android.hholove.impl.P2PLogMapper;
import com.calverex.sdk.ble.core.blemesh.BleMeshLogger;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.ThingApiParams;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.p2p.BusinessRequest;
import com.calverex.smart.p2p.P2PManager;
import com.calverex.smart.p2p.P2PListener;
import com.calverex.smart.p2p.P2PSignalingCallback;
import com.calverex.smart.p2p.P2PUtils;
import com.calverex.smart.p2p.ThingP2PSdk;
import com.calverex.smart.p2p.ThreadPoolResultListener;
import com.calverex.smart.p2p.api.IHttpProxy;
import com.calverex.smart.p2p.bean.SessionState;
import com.calverex.smart.p2p.callback.IHttpProxyResultCallback;
import com.calverex.smart.p2p.callback.IThingP2PSessionStateChangeCallback;
import com.calverex.smart.p2p.toolkit.api.IStatEvent;
import com.calverex.smart.p2p.utils.P2PMQTTServiceManager;
import com.calverex.smart.sdk.ThingSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@Keep
public class ThingP2PSDK {
    /**
     * Result codes: zero means success and each negative value names the failure described in the
     * note above it; the fields are public, static and not final.
     */
    public static int THING_P2P_ERROR_SUCCESSFUL = 0;

    /// 未初始化
    public static int THING_P2P_ERROR_NOT_INITIALIZED = -1;

    /// 已经初始化
    public static int THING_P2P_ERROR_ALREADY_INITIALIZED = -2;

    /// 执行超时
    public static int THING_P2P_ERROR_TIME_OUT = -3;

    /// 无效的ID
    public static int THING_P2P_ERROR_INVALID_ID = -4;

    /// 无效参数
    public static int THING_P2P_ERROR_INVALID_PARAMETER = -5;

    /// 设备不在线
    public static int THING_P2P_ERROR_DEVICE_NOT_ONLINE = -6;

    /// 域名解析失败
    public static int THING_P2P_ERROR_FAIL_TO_RESOLVE_NAME = -7;

    /// 无效前缀
    public static int THING_P2P_ERROR_INVALID_PREFIX = -8;

    /// ID过期
    public static int THING_P2P_ERROR_ID_OUT_OF_DATE = -9;

    /// 服务器不可用
    public static int THING_P2P_ERROR_NO_RELAY_SERVER_AVAILABLE = -10;

    /// 无效的SESSION句柄
    public static int THING_P2P_ERROR_INVALID_SESSION_HANDLE = -11;

    /// 远程连接断开
    public static int THING_P2P_ERROR_SESSION_CLOSED_REMOTE = -12;

    /// 连接超时
    public static int THING_P2P_ERROR_SESSION_CLOSED_TIMEOUT = -13;

    /// 连接断开
    public static int THING_P2P_ERROR_SESSION_CLOSED_CALLED = -14;

    /// 远端数据缓冲区满
    public static int THING_P2P_ERROR_REMOTE_SITE_BUFFER_FULL = -15;

    /// 用户监听的连接断开
    public static int THING_P2P_ERROR_USER_LISTEN_BREAK = -16;

    /// 超过最大Session数量
    public static int THING_P2P_ERROR_MAX_SESSION = -17;

    /// UDP端口绑定失败
    public static int THING_P2P_ERROR_UDP_PORT_BIND_FAILED = -18;

    /// 用户连接断开
    public static int THING_P2P_ERROR_USER_CONNECT_BREAK = -19;

    /// 连接断开，内部缓冲已满
    public static int THING_P2P_ERROR_SESSION_CLOSED_INSUFFICIENT_MEMORY = -20;

    /// 无效的license
    public static int THING_P2P_ERROR_INVALID_APILICENSE = -21;

    /// 创建线程失败
    public static int THING_P2P_ERROR_FAIL_TO_CREATE_THREAD = -22;

    //P2P业务自定义错误码

    /// 参数无效
    public static int THING_P2P_ErrCode_ParamsInvalid = -20002;

    /// 跟踪信息
    public static int IMM_P2P_LOG_TRACE;

    /// 调试信息
    public static int IMM_P2P_LOG_DEBUG = 1;

    /// 普通信息
    public static int IMM_P2P_LOG_INFO = 2;

    /// 警告信息
    public static int IMM_P2P_LOG_WARN = 3;

    /// 错误信息
    public static int IMM_P2P_LOG_ERROR = 4;

    /// 致命错误信息
    public static int IMM_P2P_LOG_FATAL = 5;

    /**
     * When non-null, onHttpRequest sends every request through this proxy instead of the built-in
     * BusinessRequest path; it is null until setHttpProxy is called.
     */
    private static IHttpProxy mHttpProxy;

    /**
     * Only its signalingCallback is read, in onSessionStateChanged, where it is cast to
     * P2PManager.
     */
    private static P2PListener mListener;

    /**
     * Defaults to true; when false, onHttpRequest drops any request whose apiName contains
     * "m.rtc.log" without calling setHttpResponse.
     */
    private static boolean isEnableLogReport = true;

    /**
     * The flag is read on each onHttpRequest call, so the change applies to requests that arrive
     * after this call.
     */
    public static void enableLogReport(boolean enable) {
        isEnableLogReport = enable;
        BleMeshLogger.logInfo("enableLogReport,enable=", ThingP2PSDK.class.getSimpleName(), enable);
    }

    public static IHttpProxy getHttpProxy() {
        return mHttpProxy;
    }

    public static String onGetDeviceIPAddress() {
        String localAddress = "[]";
        ConnectivityManager connectivityManager = (ConnectivityManager) ThingSdk.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                // Any exception in this block, including one from a null LinkProperties, is
                // swallowed and leaves the "[]" default.
                LinkProperties linkProperties = connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork());
                List<LinkAddress> linkAddresses = linkProperties.getLinkAddresses();
                List<String> list = new ArrayList();
                for (LinkAddress linkAddres : linkAddresses) {
                    String address = linkAddres.getAddress().toString();
                    // InetAddress.toString gives "hostname/address" or "/address"; removing every
                    // slash leaves the bare address when no hostname is attached.
                    if (address.contains("/")) {
                        address = address.replaceAll("/", "");
                    }
                    list.add(address);
                }

                // An empty address list keeps the "[]" default, so the result is a JSON array
                // either way.
                if (list.size() > 0) {
                    localAddress = JSON.toJSON(list).toString();
                }
            } catch (Exception ignored) {

            }
        }
        P2PLogMapper.logInfo("getLocalAddress：", localAddress, ThingP2PSDK.class.getSimpleName());
        return localAddress;
    }

    /**
     * These are bound to the native library when called; unless a library defining them has been
     * loaded, the first call throws UnsatisfiedLinkError.
     */
    public static native int getVersion();

    public static native int init(String initstring, String licstring, String p2pserverurl);

    /**
     * Reports the outcome of a signaling send; P2PMQTTServiceManager passes the original message,
     * its length, and either 0 or the parsed error code.
     */
    public static native int setSignalingSendResult(String msg, int msgLen, int errCode);

    public static native int setSignaling(String msg, int msgLen);

    public static native String getP2PSessionList();

    /**
     * This is the reply channel for onHttpRequest: apiName matches the reply to its request, and
     * httpStatus is 0 on success or an error code otherwise.
     */
    public static native int setHttpResponse(String apiName, int httpStatus, String response);

    public static native int sendAuthorizationInfo(int sessionId, int sessionType, int timeout, String authorizedCode, String authorizedInfo, int authorizedInfoLen);

    public static native int uploadLog(int sessionId, String fileName);

    public static native int disConnect(int sessionId, boolean isToUser);

    public static native void freeP2PSessionList(String p2pSessionList);

    public static native int connect(String strID, String remoteInitString, String authorizedInfo, int authorizedInfoLen, int timeOut);

    public static native int connectV3(String remoteid, String remoteInitString, String tag, String authorizedInfo, String periodOfValidity, int userData, int connectTimeout, int readWriteTimeout);

    public static native String getP2pVersion();

    public static native int sendData(int sessionId, int channel, byte[] buff, int size, int flags);

    public static native int initLogModule();

    public static native int activeCheck(int sessionId);

    public static native int recvData(int sessionId, int channel, byte[] buff, int size, int flags);

    public static native int startPreConnect(String apiName, String format);

    public static native int startPreConnectV2(String apiName, String tag, String format);

    public static native int setRemoteOnline(String deviceIDS);

    public static native int connectBreak(String strID);

    public static native int closePreConnect(String apiName, int flags);

    public static native int closeAllSessions();

    public static native int deInit();

    public static void setListener(P2PListener listener) {
        mListener = listener;
    }

    /**
     * http proxy
     */
    public static void setHttpProxy(IHttpProxy httpProxy) {
        // Installing a proxy diverts all later onHttpRequest calls; setting null restores the
        // BusinessRequest path.
        mHttpProxy = httpProxy;
    }

    @SuppressLint("ThingCheckDestroy")
    public static void onHttpRequest(String apiName, String requestParams, String postData) {
        // Log-upload requests are dropped here while reporting is disabled, and no response is
        // sent for them.
        if (!isEnableLogReport && apiName != null && apiName.contains("m.rtc.log"))
            return;
        P2PLogMapper.logInfo("com.calverex.smart.p2p send onHttpRequest :", requestParams, ThingP2PSDK.class.getSimpleName());
        if (mHttpProxy != null) {
            // Proxy results map onto setHttpResponse: onError passes its own code and message,
            // while onSuccess passes 0 with the body, or -1 and "" if the body is null.
            mHttpProxy.onHttpRequest(apiName, requestParams, postData, new IHttpProxyResultCallback() {
                @Override
                public void onError(int errCode, String msg) {
                    setHttpResponse(apiName, errCode, msg);
                }

                @Override
                public void onSuccess(final String resultData) {
                    if (null != resultData) {
                        setHttpResponse(apiName, 0, resultData);
                    } else {
                        setHttpResponse(apiName, -1, "");
                    }
                }
            });
            // Returning here keeps the request from also being sent through the BusinessRequest
            // path below.
            return;
        }
        BusinessRequest request = new BusinessRequest();
        Business.ResultListener<JSONObject> listener = new Business.ResultListener() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Object bizResult, String businessTag) {
                if (bizResponse == null) {
                    setHttpResponse(apiName, -1, "");
                } else {
                    // A non-numeric server error code such as "SESSION_EXPIRED" fails parseInt and
                    // leaves the default of -1.
                    int value = -1;
                    try {
                        value = Integer.parseInt(bizResponse.getErrorCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setHttpResponse(apiName, value, bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Object result, String businessTag) {
                if (bizResponse != null) {
                    L.i("ThingP2PSDK", "com.calverex.smart.p2p send onHttpRequest onSuccess");
                    setHttpResponse(apiName, 0, bizResponse.getResult());
                } else {
                    setHttpResponse(apiName, -1, "");
                }
            }
        };
        ThingApiParams apiParams;
        // The text after the last underscore is the API version: "a.b.c_1.0" splits into name
        // "a.b.c" and version "1.0", and "x_y_2.0" into "x_y" and "2.0"; with no underscore the
        // version is empty.
        if (apiName.contains("_")) {
            String name = apiName.substring(0, apiName.lastIndexOf("_"));
            String version = apiName.substring(apiName.lastIndexOf("_") + 1);
            apiParams = new ApiParams(name, version);
        } else {
            apiParams = new ApiParams(apiName, "");
        }
        // postData must be JSON object text; malformed text makes fastjson throw here, before any
        // request is sent.
        apiParams.setPostData(JSON.parseObject(postData));
        // If the builder supplies a thread pool, the listener is wrapped with that executor in a
        // ThreadPoolResultListener; otherwise the callbacks above are passed on directly.
        Executor executor = ThingP2PSdk.getP2PBuilder().getThreadPool();
        if (null != executor) {
            listener = new ThreadPoolResultListener(request, executor, listener);
        }
        request.asyncRequest(apiParams, JSONObject.class, listener);
    }

    /**
     * Forwards to the stat-event sink when one exists; with no sink the log is dropped.
     */
    public static void sendNativeLog(String logData) {
        IStatEvent statEvent = P2PUtils.getStatEvent();
        if (statEvent != null) {
            statEvent.sendNativeLog(logData);
        }
    }

    //send Log
    public static void sendFullLinkLog(String p2pToken, String stage, String code, String moreInfo, String result, long costTime) {
        IStatEvent statEvent = P2PUtils.getStatEvent();
        if (statEvent != null) {
            statEvent.sendFullLinkLog(p2pToken, stage, code, moreInfo, result, costTime);
        }
    }

    /**
     * Creates a fresh manager on each call; its trace statistics are static and therefore shared.
     * The p2pToken is passed as the devId, so the message is dropped unless the device list
     * resolves that value.
     */
    public static void sendMessageThroughMqtt(boolean isByLan, String p2pToken, String msgJson) {
        P2PMQTTServiceManager.newInstance().send302MessageThroughMqtt(isByLan, p2pToken, msgJson);
    }

    public static void sendApmLog(String p2pToken, String logInfo) {
        IStatEvent statEvent = P2PUtils.getStatEvent();
        if (statEvent != null) {
            statEvent.sendAPMLog(p2pToken, logInfo);
        }
    }

    /**
     * Packs the six values into one SessionState and hands that same object to each registered
     * callback in list order; it does nothing when the listener, signaling callback or callback
     * list is missing or empty. A signalingCallback that is not a P2PManager throws
     * ClassCastException at the cast.
     */
    public static void onSessionStateChanged(String p2pToken, int przLinkMode, int errorCode, int sessionId, int handleLimit, int freeP2P) {
        if (mListener != null && mListener.signalingCallback != null) {
            P2PSignalingCallback mSignalingCallback = mListener.signalingCallback;
            if (mSignalingCallback != null) {
                P2PManager manager = (P2PManager) mSignalingCallback;
                ThingP2PSdk.getP2PBuilder().getILog().i("ThingP2PManager", " onSessionStateChanged " + sessionId);
                // The SessionState is built only when at least one callback will receive it.
                if (!manager.sessionStateCallbacks.isEmpty()) {
                    SessionState state = new SessionState(p2pToken, przLinkMode, errorCode, sessionId, handleLimit, freeP2P);
                    for (IThingP2PSessionStateChangeCallback callback : manager.sessionStateCallbacks) {
                        callback.onSessionStateChanged(state);
                    }
                }
            }
        }
    }
}
