/*
 * Runs a single-instance device activation over the local gateway channel. startConfig reads a
 * localKey from a JSON schema, starts the HgwManager service and registers this object for
 * discovery and response events. When discovery reports a device whose active state is 4, its id
 * is kept and the device is added with the key. Once that device comes online it is stored in the
 * hardware plugin and sent a device-type request. The reply decodes into a device id passed to the
 * listener as success, or else an error is reported, and either outcome calls stopConfig, which
 * clears the listener and unregisters this object.
 */
package com.calverex.smart.config;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.hardware.HgwManager;
import com.calverex.sdk.hardware.IHgwFindListener;
import com.calverex.sdk.hardware.IHgwResponseListener;
import com.calverex.sdk.hardware.ILocalControlCallback;
import com.calverex.sdk.hardware.bean.HResponse;
import com.calverex.sdk.hardware.enums.FrameTypeEnum;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.ThingUtil;
import com.calverex.smart.android.device.ThingNetworkApi;
import com.calverex.smart.android.device.ThingNetworkInterface;
import com.calverex.smart.android.device.callback.ApConfigUDPDataCallback;
import com.calverex.smart.android.hardware.bean.HgwBean;
import com.calverex.smart.interior.api.IThingHardwarePlugin;
import com.calverex.smart.interior.hardware.IDeviceHardwareResultListener;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ThingApDirectlyReduceConfig implements IThingAPDirectlyConfig, IHgwResponseListener, IHgwFindListener {
    private static final String TAG = "ThingApDirectlyReduceConfig";
    /**
     * volatile so the double-checked lazy creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile ThingApDirectlyReduceConfig INSTANCE;
    private WeakReference<Context> mContext;
    private String mDeviceId;
    private String mLocalKey;
    /**
     * This is the only step value this class writes into mAPConfigStep, set by stopConfig.
     */
    private static final int AP_CONFIG_STEP_CANCEL_DEVICE = 3;
    private final AtomicInteger mAPConfigStep = new AtomicInteger();
    /**
     * stopConfig nulls this, so after the first reported outcome, later events find it null and
     * nothing more reaches the caller.
     */
    private IDeviceHardwareResultListener mResultListener;
    private ApConfigUDPDataCallback mApConfigResultCallback;

    /**
     * Needs mContext from startConfig. A cleared reference skips starting the service, but both
     * listeners are still registered.
     */
    private void connectToQueryDeviceInfo() {
        Context context = mContext.get();
        if (context != null) {
            HgwManager.getInstance().startService(context);
        }
        HgwManager.getInstance().registerResponseListener((IHgwResponseListener) this);
        HgwManager.getInstance().registerFindListener((IHgwFindListener) this);
    }

    public static ThingApDirectlyReduceConfig getInstance() {
        if (INSTANCE == null) {
            synchronized (ThingApDirectlyReduceConfig.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ThingApDirectlyReduceConfig();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Reports first and then tears down. With no listener, because the flow was already stopped or
     * never started, the event is dropped and stopConfig is not called.
     */
    private void onActivatorError(int errorCode, String msg) {
        if (mResultListener != null) {
            mResultListener.onError(String.valueOf(errorCode), msg);
            stopConfig();
        }
    }

    private void onActivatorSuccess(String devId) {
        if (mResultListener != null) {
            mResultListener.onSuccess(devId);
            stopConfig();
        }
    }

    @Override
    public void onDevResponse(HResponse response) {
        L.i(TAG, "response: " + JSON.toJSONString(response));
        String devId = "";
        // Only LAN_REQUEST_DEVICE_TYPE replies are handled; every other frame type is ignored.
        if (response.getType() == FrameTypeEnum.LAN_REQUEST_DEVICE_TYPE.getType()) {
            if (response.getCode() == 0) {
                byte[] data = null;

                // Version 3.4 and above sends the payload as plain bytes, while 3.3 sends it
                // AES-encrypted with the local key. Any other version leaves data null, and
                // an error is reported instead of success.
                if (ThingUtil.checkHgwVersion(response.getVersion(), 3.4f)) {
                    data = response.getDataBinary();
                } else if (ThingUtil.checkHgwVersion(response.getVersion(), 3.3f)) {
                    data = ThingNetworkApi.parseAesData(response.getDataBinary(), mLocalKey);
                }

                if (data != null) {
                    devId = new String(data);
                }
                // Null data or a zero-length payload leaves devId empty. For example, a reply with
                // code 0 but nothing decodable reaches the listener as error "0".
                if (devId.isEmpty()) {
                    onActivatorError(response.getCode(), "device id is empty");
                } else {
                    onActivatorSuccess(devId);
                }
            } else {
                // devId is still the empty string here, so the listener gets the non-zero code
                // with an empty message.
                onActivatorError(response.getCode(), devId);
            }
        }
    }

    @Override
    public void onDevUpdate(HgwBean gwBean, boolean isOnline) {
        // Only the device picked in onFind, and only when it is reported online, triggers the
        // query.
        if (gwBean.getGwId().equals(mDeviceId) && isOnline) {
            IThingHardwarePlugin thingHardwarePlugin = PluginManager.service(IThingHardwarePlugin.class);
            if (thingHardwarePlugin != null) {
                L.i(TAG, "put gwId -> " + gwBean.getGwId());
                thingHardwarePlugin.getHardwareInstance().putHgwBean(gwBean.getGwId(), gwBean);
            }

            // Sends the request with an empty payload. onSuccess below only logs, and the reply
            // itself is handled in onDevResponse.
            HgwManager.getInstance()
                    .sendLocalCommand(mDeviceId, FrameTypeEnum.LAN_REQUEST_DEVICE_TYPE.getType(), new byte[0], new ILocalControlCallback() {
                        @Override
                        public void onError(String code, String error) {
                            L.w(TAG, "local control error " + code + ":" + error);
                            // Copies the field to a local before the null check so a concurrent
                            // stopConfig clearing it cannot turn the check and the call into a
                            // null call.
                            IDeviceHardwareResultListener deviceHardwareResultListener = mResultListener;
                            if (deviceHardwareResultListener != null) {
                                deviceHardwareResultListener.onError(code, error);
                                ThingApDirectlyReduceConfig.this.stopConfig();
                            }
                        }

                        @Override
                        public void onSuccess() {
                            L.w(TAG, "local control success");
                        }
                    });
        }
    }

    @Override
    public void onFind(List<HgwBean> list) {
        // A null or empty list is ignored.
        if (list != null && !list.isEmpty()) {
            // Only the first discovered device is considered
            HgwBean hgwBean = list.get(0);
            L.i(TAG, "onFind: " + hgwBean.toString());
            // Any active state other than 4 leaves mDeviceId unchanged and adds nothing.
            if (hgwBean.getActive() == 4) {
                mDeviceId = hgwBean.gwId;
                L.i(TAG, "onFind connect hgwBean: " + hgwBean);
                HgwManager.getInstance().addHgw(hgwBean, mLocalKey, 0L);
            }
        }
    }


    @Override
    public void startConfig(Context context, String schemaInfo, IDeviceHardwareResultListener listener) {
        L.i(TAG, "startConfig");

        // Each early return happens before the listener is stored, so a failed precondition
        // reports nothing to the caller.
        if (context == null) {
            L.i(TAG, "context is null");
            return;
        }

        if (schemaInfo == null) {
            L.i(TAG, "schema is null");
            return;
        }

        JSONObject jsonObject = JSON.parseObject(schemaInfo);
        mLocalKey = jsonObject.getString("localKey");
        // The key is needed later for addHgw and for decrypting 3.3 replies, so a schema without
        // it aborts here.
        if (mLocalKey == null) {
            L.i(TAG, "schema data's mLocalKey is error");
            return;
        }

        mResultListener = listener;
        // The application context is held weakly so this long-lived singleton does not keep it
        // alive.
        mContext = new WeakReference<>(context.getApplicationContext());
        if (mContext.get() == null) {
            L.i(TAG, "context is leak");
            return;
        }

        connectToQueryDeviceInfo();
    }

    @Override
    public void stopConfig() {
        L.i(TAG, "stopConfig");
        mAPConfigStep.set(AP_CONFIG_STEP_CANCEL_DEVICE);
        mResultListener = null;
        if (mApConfigResultCallback != null) {
            ThingNetworkInterface.getInstance().removeApConfigResultCallback(mApConfigResultCallback);
            mApConfigResultCallback = null;
        }
        // The TLS channel and the UDP listener on port 6667 are shut down unconditionally, even
        // though this class does not open them itself.
        ThingNetworkInterface.closeTlsChannel();
        ThingNetworkInterface.shutDownUDPListen(6667);
        // After unregistering, discovery and response events no longer reach this instance; a new
        // startConfig registers again through connectToQueryDeviceInfo.
        HgwManager.getInstance().unregisterResponseListener((IHgwResponseListener) this);
        HgwManager.getInstance().unregisterFindListener((IHgwFindListener) this);
    }
}
