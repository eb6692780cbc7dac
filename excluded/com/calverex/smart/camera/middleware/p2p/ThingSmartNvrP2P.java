/*
 * Drives one NVR peer-to-peer session through an INvrP2P implementation. connect first initialises
 * the P2P layer with the signed-in user's uid and creates the NVR object if needed. It then
 * fetches camera info from the cloud, and connects and authorises on a pool thread, reporting back
 * through the caller's callback. The isConnecting, isBinding and isBound flags guard against
 * overlapping connect and bind calls, and disConnect clears them. bindSubDevicesInfo turns a list
 * of sub-device ids into a JSON slot table, keeping each id in the same slot across calls via
 * lastSub. Session status events from the native layer fan out to the registered listeners.
 */
package com.calverex.smart.camera.middleware.p2p;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.camera.sdk.ThingIPCSdk;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.AbsP2pCameraListener;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationCallBack;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.calverex.smart.camera.chaos.middleware.StateServiceUtil;
import com.calverex.smart.camera.ipccamerasdk.bean.CameraInfoBean;
import com.calverex.smart.camera.ipccamerasdk.business.CameraBusiness;
import com.calverex.smart.camera.ipccamerasdk.nvr.ThingNvrSDKImpl;
import com.calverex.smart.camera.middleware.nvr.NvrDeviceIndex;
import com.calverex.smart.camera.nvrsdk.INvrP2P;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.camera.utils.chaos.MD5Utils;
import com.calverex.smart.camera.utils.chaos.thread.UPThreadPoolManager;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Keep
public class ThingSmartNvrP2P implements IThingSmartNvrP2P {

    private static final String TAG = "ThingSmartNvrP2P";
    /**
     * Created lazily by requestCameraConfig and reused across connects; destroyNvr destroys and
     * clears it so the next connect builds a new one.
     */
    @SuppressLint("ThingCheckDestroy")
    private CameraBusiness cameraBusiness;
    /**
     * Slot table from the latest getSubListJson call, one entry per non-null lastSub slot;
     * replaced by a fresh list on each call.
     */
    private List<NvrDeviceIndex> bindRet;
    private List<String> bindList = new ArrayList();
    /**
     * Set while a bind request is outstanding; further bind calls return without a callback until
     * a result or disConnect clears it.
     */
    private boolean isBinding;
    private boolean isBound;
    /**
     * Guards connect against reentry; cleared on each early return in connect and by
     * connectRequest's wrapper once the cloud and native steps finish.
     */
    private boolean isConnecting;
    /**
     * Copy-on-write so the native status callback can iterate while listeners are added or removed
     * on other threads.
     */
    private final List<AbsP2pCameraListener> listeners = new CopyOnWriteArrayList<>();
    private final INvrP2P nvrP2P = new ThingNvrSDKImpl();
    /**
     * Sub-device ids by slot, kept across bind calls; slot i maps to index i + 1, freed slots hold
     * null and the array only grows.
     */
    private String[] lastSub;


    @Override
    public void registerP2PStatusListener(AbsP2pCameraListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        nvrP2P.registerP2PCameraListener(new AbsP2pCameraListener() {
            @Override
            public void onSessionStatusChanged(Object camera, final int sessionId, final int sessionStatus) {
                for (AbsP2pCameraListener l : listeners) {
                    l.onSessionStatusChanged(camera, sessionId, sessionStatus);
                }
            }
        });
    }

    @Override
    public void unRegisterP2PStatusListener(AbsP2pCameraListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void connect(final String devId, final OperationDelegateCallBack callback) {
        // A second connect while one is in flight returns without calling its callback.
        if (isConnecting) {
            L.i(TAG, "already Connecting");
            return;
        }
        isConnecting = true;
        // When already connected, reports the existing session id as success without touching the
        // cloud.
        if (isConnected()) {
            L.i(TAG, "already Connected");
            if (callback != null) {
                callback.onSuccess(nvrP2P.getSessionId(), 0, "");
            }
            isConnecting = false;
            return;
        }
        // initP2P needs the user uid, so a missing proxy, user instance or user fails with -1600
        // before any native call.
        if (ThingIPCSdk.getHomeProxy() == null || ThingIPCSdk.getHomeProxy().getUserInstance() == null ||
                ThingIPCSdk.getHomeProxy().getUserInstance().getUser() == null) {
            L.e(TAG, "connect failed by userInfo is null");
            if (callback != null) {
                callback.onFailure(-1, 0, -1600);
            }
            isConnecting = false;
            return;
        }
        /**创建设备对象**/
        String userId = ThingIPCSdk.getHomeProxy().getUserInstance().getUser().getUid();

        int cls = nvrP2P.initP2P(userId);
        if (cls < 0) {
            if (callback != null) {
                callback.onFailure(-1, 0, cls);
            }
            L.e(TAG, "connect init p2p failed");
            isConnecting = false;
            return;
        }

        // isCreated returns an Object; only a Boolean false triggers createNvr, while true or a
        // non-Boolean goes straight to the cloud request.
        Object isCreatedObj = nvrP2P.isCreated();
        if (isCreatedObj instanceof Boolean && ((boolean) isCreatedObj) == false) {
            createNvr(devId, new OperationDelegateCallBack() {
                public void onSuccess(int sessionId, int requestId, String result) {
                    // isConnecting stays true here; connectRequest's wrapper clears it once the
                    // connect finishes.
                    connectRequest(devId, callback);
                }

                public void onFailure(int sessionId, int requestId, int errCode) {
                    L.e(TAG, "createNvr failed:" + errCode);
                    if (callback != null) {
                        callback.onFailure(sessionId, requestId, errCode);
                    }
                    isConnecting = false;
                }
            });
        } else {
            connectRequest(devId, callback);
        }
    }

    /**
     * Wraps the caller's callback so isConnecting is cleared on both success and failure before
     * the result is passed on.
     */
    private void connectRequest(String devId, OperationDelegateCallBack callback) {
        requestCameraConfig(devId, new OperationDelegateCallBack() {
            @Override
            public void onSuccess(int sessionId, int requestId, String result) {
                isConnecting = false;
                L.i(TAG, "nvr connect success");
                if (callback != null) {
                    callback.onSuccess(sessionId, requestId, result);
                }
            }

            @Override
            public void onFailure(int sessionId, int requestId, int errCode) {
                isConnecting = false;
                if (callback != null) {
                    callback.onFailure(sessionId, requestId, errCode);
                }
                L.e(TAG, "nvr connect failed " + errCode);
            }
        });
    }

    @Override
    public void createNvr(String devId, OperationDelegateCallBack callback) {
        // A zero handle is reported as -1370, otherwise the handle goes out as a decimal string
        // with session id 1; with a null callback neither outcome is reported or logged.
        long nvrObj = nvrP2P.createNvr(devId);
        if (callback != null) {
            if (nvrObj == 0) {
                callback.onFailure(-1, 0, -1370);
                L.e(TAG, "createNvr failed");
                return;
            }
            callback.onSuccess(1, 0, nvrObj + "");
        }
    }

    @Override
    public void destroyNvr(OperationDelegateCallBack callback) {
        // Negative results are reported as failure codes; cameraBusiness is torn down afterwards
        // whatever the outcome.
        int ret = nvrP2P.destroyNvr();
        if (callback != null) {
            if (ret < 0) {
                callback.onFailure(0, 0, ret);
            } else {
                callback.onSuccess(0, 0, "success");
            }
        }
        if (cameraBusiness != null) {
            cameraBusiness.destroy();
            cameraBusiness = null;
        }
    }

    @Override
    public int getSessionId() {
        return nvrP2P.getSessionId();
    }

    @Override
    public boolean isBound() {
        return isBound;
    }

    @Override
    public boolean isConnected() {
        return nvrP2P.isConnected();
    }

    @Override
    public void disConnect(OperationDelegateCallBack callback) {
        // All three flags are reset whatever disConnect returns, so later connect and bind calls
        // are not blocked by flags left from this session.
        int ret = nvrP2P.disConnect();
        isBound = false;
        isBinding = false;
        isConnecting = false;
        if (callback != null) {
            if (ret < 0) {
                callback.onFailure(0, 0, ret);
            } else {
                callback.onSuccess(0, 0, "success");
            }
        }
    }

    @Override
    public void bindSubDevicesInfo(List<String> bind, final OperationDelegateCallBack callback) {
        // Overlapping binds are dropped silently; the second caller's callback is never invoked.
        if (isBinding) {
            return;
        }
        bindList.clear();
        bindList.addAll(bind);
        // A copy is passed because getSubListJson removes entries from its argument, leaving bind
        // unchanged.
        String jsonList = getSubListJson(new ArrayList<>(bind));
        L.i(TAG, "bind list:" + jsonList);
        // An empty string only comes from a JSON failure; an empty bind list still yields an empty
        // subdevices array and is sent.
        if (TextUtils.isEmpty(jsonList)) {
            return;
        }
        isBinding = true;
        // A negative immediate return means the request was refused; otherwise the outcome arrives
        // later through the OperationCallBack, which sets isBound and clears isBinding.
        int ret = nvrP2P.bindSubDevicesInfo(jsonList, new OperationCallBack() {
            @Override
            public void onFailure(int sessionId, int requestId, int errCode, Object camera) {
                if (callback != null) {
                    callback.onFailure(sessionId, requestId, errCode);
                }
                isBound = false;
                isBinding = false;
                L.e(TAG, "nvr bind failed :" + errCode);
            }

            @Override
            public void onSuccess(int sessionId, int requestId, String msg, Object camera) {
                if (callback != null) {
                    callback.onSuccess(sessionId, requestId, msg);
                }
                isBound = true;
                isBinding = false;
                L.i(TAG, "nvr bind success");
            }
        });
        if (ret < 0) {
            if (callback != null) {
                callback.onFailure(0, 0, ret);
            }
            isBound = false;
            isBinding = false;
            L.e(TAG, "nvr bind failed :" + ret);
        }
    }

    public List<NvrDeviceIndex> getBindResult() {
        return bindRet;
    }

    public List<String> getBindList() {
        return bindList;
    }

    /**
     * Example: lastSub [A, B, C] with bindList [B, D] nulls A and C, giving [null, B, null]; since
     * oldSub is a view of lastSub, removeAll then drops only B, leaving [D]; D fills slot 0, so
     * lastSub becomes [D, B, null], giving D index 1 and B index 2.
     */
    private String getSubListJson(List<String> bindList) {
        bindRet = new ArrayList<>();
        if (bindList != null && bindList.size() > 0) {
            if (lastSub != null) {
                // 如果列表超过了本地防止越界
                if (bindList.size() > lastSub.length) {
                    // Padding with nulls gives new ids free slots, e.g. lastSub [A] with bindList
                    // [A, B, C] grows to [A, null, null] and ends as [A, B, C].
                    lastSub = Arrays.copyOf(lastSub, bindList.size());
                }
                // Arrays.asList returns a view backed by lastSub, so the nulling below also shows
                // through oldSub.
                List<String> oldSub = Arrays.asList(lastSub);
                // 非自增序移除数组已不存在的数据
                for (int i = 0; i < lastSub.length; i++) {
                    if (!bindList.contains(lastSub[i])) {
                        lastSub[i] = null;
                    }
                }

                // 移除重复数据
                bindList.removeAll(oldSub);

                // 在数组缝隙插入列表特有的新数据
                for (int i = 0; i < bindList.size(); i++) {
                    // Each remaining new id takes the lowest null slot, so freed slots are reused
                    // before padded ones.
                    for (int j = 0; j < lastSub.length; j++) {
                        if (lastSub[j] == null) {
                            lastSub[j] = bindList.get(i);
                            break;
                        }
                    }
                }
            } else {
                // 初始化列表，保存数据
                lastSub = bindList.toArray(new String[]{});
            }

            // Null slots are skipped, so indexes can have gaps, e.g. [D, null, C] yields indexes 1
            // and 3.
            if (lastSub.length > 0) {
                for (int i = 0; i < lastSub.length; i++) {
                    if (lastSub[i] != null) {
                        NvrDeviceIndex data = new NvrDeviceIndex();
                        // vnc从1开始
                        data.setIndex(i + 1);
                        data.setSubdid(lastSub[i]);
                        bindRet.add(data);
                    }
                }
            }
        }

        try {
            // Round-trips through fastjson to get a JSONArray of the NvrDeviceIndex objects; any
            // exception falls through to the empty-string return.
            JSONArray camera = JSON.parseArray(JSON.toJSONString(bindRet));
            JSONObject data = new JSONObject();
            data.put("subdevices", camera);
            return data.toJSONString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void requestCameraConfig(final String devId, final OperationDelegateCallBack callback) {
        final String traceId = StateServiceUtil.getClientTraceId(devId);
        if (cameraBusiness == null) {
            cameraBusiness = new CameraBusiness();
        }
        cameraBusiness.requestCameraInfo(devId, traceId, new Business.ResultListener<CameraInfoBean>() {

            public void onSuccess(BusinessResponse businessResponse, CameraInfoBean cameraInfoBean,
                                  String s) {
                L.d(TAG, "requestCameraInfo businessResponse" + businessResponse.getResult());
                if (cameraInfoBean == null) {
                    L.e(TAG, "requestCameraInfo cameraInfoBean is null");
                    if (callback != null) {
                        callback.onFailure(-1, 0, -1302);
                    }
                    return;
                }
                // The device must be in the local home data because its local key is needed for
                // authorisation below.
                DeviceBean deviceBean = ThingIPCSdk.getHomeProxy().getDataInstance().getDeviceBean(devId);
                if (deviceBean == null) {
                    L.e(TAG, "requestCameraInfo deviceBean is null or nvrP2P is" + nvrP2P);
                    if (callback != null) {
                        callback.onFailure(-1, 0, -1350);
                    }
                    return;
                }
                if (cameraInfoBean.getP2pSpecifiedType() < 4) {
                    L.e(TAG, "nvr connect by 1  is not support");
                    if (callback != null) {
                        callback.onFailure(-1, 0, -1371);
                    }
                    return;
                }
                final String skill = cameraInfoBean.getSkill();
                long p2p = 0;
                // If skill is missing, not JSON or lacks a numeric p2p entry, p2p stays 0 and the
                // bit test below fails with -1372.
                try {
                    p2p = Long.parseLong(String.valueOf(JSON.parseObject(skill).get("p2p")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only bit 0x100 is tested, e.g. 0x104 passes and 0x04 fails.
                if ((p2p & 0x100) == 0) {
                    L.e(TAG, "nvr connect by 1 p2p is not support");
                    if (callback != null) {
                        callback.onFailure(-1, 0, -1372);
                    }
                    return;
                }
                final String p2pConfig = cameraInfoBean.getP2PConfigStr();
                final String clientTicket = cameraInfoBean.getPassword();
                final String localKey = deviceBean.getLocalKey();
                int linkPriority = 0;
                if ((cameraInfoBean.getP2pPolicy() == 1 && deviceBean.getIsLocalOnline())) {
                    linkPriority = 1;
                }
                final int lpTemp = linkPriority;
                // The native connect and authorisation run on the shared pool rather than on the
                // thread that delivered the cloud response.
                UPThreadPoolManager.getInstance().execute(() -> connectNvr(p2pConfig, skill, lpTemp, traceId, clientTicket, localKey, callback));
            }

            @Override
            public void onFailure(BusinessResponse businessResponse, CameraInfoBean cameraInfoBean, String s) {
                // The server's error code is used when it parses as an int; a missing response or
                // non-numeric code falls back to -1301.
                if (businessResponse != null) {
                    L.e(TAG, "requestCameraInfo onFailure :" + businessResponse.errorMsg);
                    try {
                        callback.onFailure(0, 0, Integer.parseInt(businessResponse.getErrorCode()));
                        return;
                    } catch (Exception e) {
                    }
                }
                callback.onFailure(0, 0, -1301);
            }

            private void connectNvr(String p2pConfig, String skill, int lpTemp, String traceId, String clientTicket, String localKey, OperationDelegateCallBack callback) {
                // Zero counts as failure as well as negative values.
                int connectRet = nvrP2P.connect(p2pConfig, skill, lpTemp, traceId);
                if (connectRet <= 0) {
                    if (callback != null) {
                        callback.onFailure(-1, 0, connectRet);
                    }
                    return;
                }
                // Credentials are admin and the Base64 MD5 of clientTicket||localKey, e.g. ticket
                // t and key k hash t||k; a non-negative return means the result comes later
                // through AuthCallBack.
                int auth = nvrP2P.sendAuthorization("admin", MD5Utils.md5AsBase64(clientTicket + "||" + localKey), new AuthCallBack(callback));
                if (auth < 0) {
                    if (callback != null) {
                        callback.onFailure(-1, 0, auth);
                    }
                    L.e(TAG, "nvr connect auth failed");
                    return;
                }
            }
        });
    }

    /**
     * Adapts the native OperationCallBack to the delegate callback, dropping the camera argument
     * and logging failures.
     */
    private static class AuthCallBack implements OperationCallBack {

        OperationDelegateCallBack callback;

        public AuthCallBack(OperationDelegateCallBack callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(int sessionId, int requestId, final String data, final Object camera) {
            if (callback != null) {
                callback.onSuccess(sessionId, requestId, data);
            }
        }

        @Override
        public void onFailure(int sessionId, int requestId, int errCode, Object camera) {
            if (callback != null) {
                callback.onFailure(sessionId, requestId, errCode);
            }
            L.e(TAG, "nvr connect auth failed " + errCode);
        }
    }
}
