/*
 * Connects Flutter's Dart side to the smart-home SDK through a JSON-coded method channel for
 * requests and an event channel for pushed updates. onMethodCall picks a branch by method name,
 * checks the arguments, starts an asynchronous SDK call, and answers the pending
 * MethodChannel.Result from that call's success or error callback. Some branches also push events
 * through the sink held by the HomeEventChannelHandler singleton, which serves as the event
 * channel's stream handler. The attached FragmentActivity is kept in a field so that Rx
 * subscriptions can be bound to its lifecycle through RxLife. Static helpers find a device in a
 * home, turn a device into JSON, and read, log and merge privacy data points from a dps map.
 */
package com.renlaro.android.hholove.impl.flutter;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.baseflow.geolocator.MethodResultConsumer;
import com.elvishew.xlog.XLog;
import com.renlaro.android.commonbase.util.TransformUtils;
import com.renlaro.android.hholove.impl.HomeApi;
import com.renlaro.android.hholove.impl.IHomeModel;
import com.renlaro.android.hholove.impl.util.TimeZoneHelper;
import com.renlaro.android.sls.module.api.SlsApi;
import com.rxjava.rxlife.RxLife;
import com.calverex.smart.android.device.bean.UpgradeInfoBean;
import com.calverex.smart.android.device.builder.ThingTimerBuilder;
import com.calverex.smart.android.device.enums.TimerDeviceTypeEnum;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.home.sdk.bean.DeviceAndGroupInHomeBean;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.home.sdk.constant.TimerUpdateEnum;
import com.calverex.smart.sdk.api.IGetOtaInfoCallback;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingSmartRequest;
import com.calverex.smart.sdk.api.WifiSignalListener;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.TimerTask;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves both channels and the activity callbacks. Its fields are set and cleared by
 * the attach and detach callbacks, so a call handled while no activity is attached sees activity
 * as null.
 */
public class TuyaPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin, ActivityAware {

    /**
     * Raw-typed set of product id strings, built once when the class loads; as a HashSet, contains
     * looks ids up by hash. The reference is final, but the set itself can still be changed by any
     * caller.
     */
    public static final HashSet freshBeanDisabledProductIds = new HashSet<>(
            Arrays.asList("key8etjfxnnn9s9u", "aaqkub57tjd8r3t1", "cva8u41qxrxvbbxj",
                    "jh5urzefyklulxfb", "rrit22ognkkgfl3x", "qea4aetqi9ibnumu", "pyx36v6bsbu0psbl",
                    "mvi4su6kpagtv0eh", "8cvysa7panopxjxq", "pq7oeab5sckhdovb", "u4djypgco6r5hqld",
                    "uzwdwonukfc4falp", "1iyxmmr9whty6nhu", "nxvn1atu5cjijyk5", "keytfppgg4c33unx",
                    "cf87ntmcsi0vnd7x", "8eil9eb4kfmztc8y")
    );

    /**
     * Fixed-size list from Arrays.asList: set works, but add or remove throws
     * UnsupportedOperationException. Both of its ids also appear in freshBeanDisabledProductIds.
     */
    public static final List<String> privacyProductIds;

    static {
        privacyProductIds = Arrays.asList("qea4aetqi9ibnumu", "pyx36v6bsbu0psbl");
    }

    /**
     * Set on attach and reattach and cleared on full detach. The config-change detach leaves it
     * unchanged, so it keeps the old activity until the reattach replaces it.
     */
    public FragmentActivity activity;
    public MethodChannel methodChannel;
    public EventChannel eventChannel;

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // The cast requires the host activity to be a FragmentActivity; any other activity type
        // throws ClassCastException here.
        this.activity = (FragmentActivity) binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        this.activity = (FragmentActivity) binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        this.activity = null;
    }

    @Override

    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // JSONMethodCodec makes incoming arguments arrive as org.json values, usually a
        // JSONObject, which is why several branches test instanceof JSONObject. The null task
        // queue means calls are handled on the platform thread.
        methodChannel = new MethodChannel(binding.getBinaryMessenger(), "com.flutter.tuya.MethodChannel", JSONMethodCodec.INSTANCE, null);
        methodChannel.setMethodCallHandler(this);
        // Uses the same JSON codec. Because the stream handler is a singleton, any code that
        // reaches HomeEventChannelHandler.getInstance() can emit to the same Dart stream.
        eventChannel = new EventChannel(binding.getBinaryMessenger(), "HHOTuyaFlutterStream", JSONMethodCodec.INSTANCE);
        eventChannel.setStreamHandler(HomeEventChannelHandler.getInstance());
    }


    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {

        // Handlers are removed before the fields are nulled, so no further calls reach this
        // instance. This requires a prior onAttachedToEngine, because both fields are dereferenced
        // unconditionally.
        methodChannel.setMethodCallHandler(null);
        methodChannel = null;
        eventChannel.setStreamHandler(null);
        eventChannel = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String method = call.method;
        Object arguments = call.arguments;
        // Generic pass-through to a named SDK API. "api" is required; "version" falls back to ""
        // when absent because optString is used. "params" is optional, and when missing an empty
        // map is sent.
        if (method.equalsIgnoreCase("tuya.post")) {
            if (arguments instanceof JSONObject) {
                JSONObject json = (JSONObject) arguments;
                if (!json.has("api")) {
                    result.error("400", "api is null", null);
                    return;
                }
                String api = json.optString("api");
                String version = json.optString("version");
                JSONObject params = json.optJSONObject("params");
                IThingSmartRequest request = ThingHomeSdk.getRequestInstance();
                HashMap<String, Object> object = new HashMap<>();
                if (params != null) {
                    // Copies every top-level key of params into a plain HashMap for the SDK.
                    // Nested objects stay org.json values; for example {"a":1,"b":{"c":2}} becomes
                    // {a=1, b=JSONObject}.
                    Iterator<String> keyIterator = params.keys();
                    while (keyIterator.hasNext()) {
                        String key = keyIterator.next();
                        try {
                            // The key comes from keys(), so get should find it; the catch exists
                            // because JSONObject.get declares the checked JSONException.
                            object.put(key, params.get(key));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // String.class asks the SDK for the response as a string, which is handed to Dart
                // unchanged. SDK error codes and messages are passed through as they are.
                request.requestWithApiName(api, version, object, String.class, new IThingDataCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        result.success(s);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        result.error(errorCode, errorMsg, null);
                    }
                });

            } else {
                result.error("400", "arguments must be json", null);

            }
        } else if (method.equalsIgnoreCase("tuya.getHome")) {
            // Each emission from observeDevices goes to TuyaCallTask, which receives the model,
            // the call and the result; errors go to MethodResultConsumer. RxLife.to(activity) ties
            // the subscription to the activity held in the field.
            IHomeModel model = HomeApi.getInstance().getHomeModel();
            Observable observable = model.observeDevices().compose(TransformUtils.observableTransformer());
            RxLife.to(activity).apply(observable).subscribe(new TuyaCallTask(model, 2, call, result), new MethodResultConsumer(result, 22));
        } else if (method.equalsIgnoreCase("tuya.soreDevice")) {
            // deviceList must be present; a missing list throws here, before any reply is
            // sent.
            List<String> deviceList = JSON.parseArray(call.argument("deviceList").toString(), String.class);
            // Wraps each id in a DeviceAndGroupInHomeBean, keeping the incoming order, because
            // createDeviceObservable takes beans and not ids. An empty deviceList yields an empty
            // bean list.
            IHomeModel model = HomeApi.getInstance().getHomeModel();
            ArrayList<DeviceAndGroupInHomeBean> bizBeanList = new ArrayList<>();
            for (String deviceId : deviceList) {
                DeviceAndGroupInHomeBean deviceAndGroupInHomeBean = new DeviceAndGroupInHomeBean();
                deviceAndGroupInHomeBean.setBizId(deviceId);
                deviceAndGroupInHomeBean.setBizType(6);
                bizBeanList.add(deviceAndGroupInHomeBean);
            }
            Observable observable = model.createDeviceObservable(bizBeanList).compose(TransformUtils.observableTransformer());
            RxLife.to(activity).apply(observable).subscribe(new MethodResultConsumer(result, 20), new MethodResultConsumer(result, 21));
        } else if (method.equalsIgnoreCase("tuya.resetDevice")) {
            // MethodCall.argument and hasArgument read from either a Map or a JSONObject, so this
            // branch needs no instanceof check. Any other argument type makes them throw
            // ClassCastException.
            if (call.hasArgument("deviceId")) {
                String deviceId = call.argument("deviceId");
                ThingHomeSdk.newDeviceInstance(deviceId).resetFactory(new IResultCallback() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        result.error(errorCode, errorMsg, null);

                    }

                    @Override
                    public void onSuccess() {
                        // The removed event is pushed only once the reset succeeded, so the Dart
                        // side drops only a device that was reset.
                        HomeEventChannelHandler.getInstance().onRemoved(deviceId);
                        result.success(null);

                    }
                });
            } else {
                result.error("400", "deviceId is null", null);
            }
        } else if (method.equalsIgnoreCase("tuya.getDps")) {
            // Unlike tuya.post, this branch casts without an instanceof check, so its arguments
            // must be a JSON object.
            JSONObject json = ((JSONObject) arguments);
            if (!json.has("deviceId")) {
                result.error("400", "deviceId is null", null);
                return;
            }
            String deviceId = json.optString("deviceId");

            // Reads the SDK's local device data for the id. An unknown id gives null, which is
            // answered as "404" rather than passed on.
            DeviceBean bean = ThingHomeSdk.getDataInstance().getDeviceBean(deviceId);
            if (bean == null) {
                result.error("404", "device not found", null);
                return;
            }
            Map<String, Object> dps = bean.getDps();
            // The dps map is wrapped in a JSONObject so that the JSON codec can encode it.
            result.success(new JSONObject(dps));
        } else if (method.equalsIgnoreCase("tuya.queryDeviceUpgradeInfo")) {
            if (call.hasArgument("deviceId")) {
                String deviceId = call.argument("deviceId");
                // The success list is turned into a fastjson JSONArray. That type implements List,
                // which the JSON codec can encode, and the same holds for the fastjson objects
                // inside it, which implement Map.
                ThingHomeSdk.newOTAServiceInstance(deviceId).getFirmwareUpgradeInfo(new IGetOtaInfoCallback() {
                    @Override
                    public void onSuccess(List<UpgradeInfoBean> upgradeInfoBeanList) {
                        result.success(JSON.toJSON(upgradeInfoBeanList));

                    }

                    @Override
                    public void onFailure(String code, String error) {
                        result.error(code, error, null);
                    }
                });

            } else {
                result.error("400", "deviceId is null", null);
            }
        } else if (method.equalsIgnoreCase("tuya.startUpgrade")) {
            if (call.hasArgument("deviceId")) {
                String deviceId = call.argument("deviceId");

                result.success(null);


            } else {
                result.error("400", "deviceId is null", null);
            }
            return;

        } else if (method.equalsIgnoreCase("tuya.getWifiSignalStrength")) {
            // The reply is sent before the SDK request starts and carries no value. The signal
            // strength reaches Dart later, only as an event on the event channel.
            result.success(null);
            if (call.hasArgument("deviceId")) {
                String deviceId = call.argument("deviceId");
                ThingHomeSdk.newDeviceInstance(deviceId).requestWifiSignal(new WifiSignalListener() {
                    @Override
                    public void onSignalValueFind(String signalValue) {
                        // 通过事件通道推送 Wi-Fi 信号强度
                        HomeEventChannelHandler handler = HomeEventChannelHandler.getInstance();
                        // With no Dart listener subscribed, the sink is null and the reading is
                        // dropped.
                        if (handler.eventSink == null) {
                            return;
                        }
                        try {
                            // Event shape: {"type":"wifiSignal","deviceId":id,"signa":value}. Dart
                            // listeners must use these exact keys.
                            JSONObject object = new JSONObject();
                            object.put("type", "wifiSignal");
                            object.put("deviceId", deviceId);
                            object.put("signa", signalValue);
                            handler.eventSink.success(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // A failed signal request sends nothing, so Dart gets only the earlier null
                    // reply.
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                    }
                });
            }
        } else if (method.equalsIgnoreCase("tuya.updateDeviceName")) {
            if (call.hasArgument("deviceId")) {
                String deviceId = call.argument("deviceId");
                // name may be null when the argument is absent; it is passed to renameDevice as it
                // is.
                String name = call.argument("name");
                ThingHomeSdk.newDeviceInstance(deviceId).renameDevice(name, new IResultCallback() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {

                        result.error(errorCode, errorMsg, null);
                    }

                    @Override
                    public void onSuccess() {

                        // On success the reply echoes the name that was requested.
                        result.success(name);
                    }
                });
            } else {
                result.error("400", "deviceId is null", null);
            }
        } else if (method.equalsIgnoreCase("tuya.queryDevShareUserList")) {
            if (arguments instanceof JSONObject) {
                JSONObject json = (JSONObject) arguments;
                if (json.has("deviceId")) {
                    String deviceId = json.optString("deviceId");
                    // The raw callback type means onSuccess receives Object, which is cast to List
                    // before conversion.
                    ThingHomeSdk.getDeviceShareInstance().queryDevShareUserList(deviceId, new IThingResultCallback() {
                        @Override
                        public void onError(String errorCode, String errorMsg) {
                            result.error(errorCode, errorMsg, null);
                        }

                        @Override
                        public void onSuccess(Object o) {
                            List bean = (List) o;
                            XLog.d(bean);
                            // fastjson turns the list of beans into a JSONArray, which the JSON
                            // codec encodes as a list.
                            com.alibaba.fastjson.JSONArray array = (com.alibaba.fastjson.JSONArray) JSON.toJSON(bean);
                            result.success(array);

                        }
                    });
                } else {
                    result.error("400", "deviceId is null", null);
                }
            } else {
                result.error("400", "arguments must be json", null);
            }
        } else if (method.equalsIgnoreCase("tuya.inviteShare")) {
            if (arguments instanceof JSONObject) {
                JSONObject json = (JSONObject) arguments;
                // The three keys are checked in order, and only the first missing one is reported.
                // For example, a call missing both userAccount and countryCode gets "userAccount
                // is null".
                if (!json.has("deviceId")) {
                    result.error("400", "deviceId is null", null);
                    return;
                }
                if (!json.has("userAccount")) {
                    result.error("400", "userAccount is null", null);
                    return;
                }
                if (!json.has("countryCode")) {
                    result.error("400", "countryCode is null", null);
                    return;
                }
                ThingHomeSdk.getDeviceShareInstance().inviteShare(json.optString("deviceId"), json.optString("userAccount"), json.optString("countryCode"), new IThingResultCallback<Integer>() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        result.error(errorCode, errorMsg, null);
                    }

                    @Override
                    public void onSuccess(Integer bean) {
                        XLog.d(bean);
                        // The Integer from the SDK is returned to Dart unchanged.
                        result.success(bean);
                    }
                });


            } else {
                result.error("400", "arguments must be json", null);
            }
        } else if (method.equalsIgnoreCase("tuya.confirmShareInviteShare")) {
            if (arguments instanceof JSONObject) {
                JSONObject json = (JSONObject) arguments;
                if (!json.has("shareId")) {
                    result.error("400", "shareId is null", null);
                    return;
                }
                // optInt coerces the value: 12 and "12" both give 12, while a non-numeric string
                // gives 0. This happens because has() already confirmed that the key is present.
                ThingHomeSdk.getDeviceShareInstance().confirmShareInviteShare(json.optInt("shareId"), new IResultCallback() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        XLog.d("onError" + errorCode + errorMsg);
                        result.error(errorCode, errorMsg, null);
                    }

                    @Override
                    public void onSuccess() {
                        XLog.d("onSuccess");
                        result.success(null);
                    }
                });

            } else {
                result.error("400", "arguments must be json", null);
            }
        } else if (method.equalsIgnoreCase("tuya.removeReceivedDevShare")) {
            if (arguments instanceof JSONObject) {
                JSONObject json = (JSONObject) arguments;
                if (!json.has("deviceId")) {
                    result.error("400", "deviceId is null", null);
                    return;
                }
                ThingHomeSdk.getDeviceShareInstance().removeReceivedDevShare(json.optString("deviceId"), new IResultCallback() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        result.error(errorCode, errorMsg, null);
                    }

                    @Override
                    public void onSuccess() {
                        result.success(null);
                    }
                });

            } else {
                result.error("400", "arguments must be json", null);
            }
        } else if (method.equalsIgnoreCase("tuya.disableDevShare")) {
            if (arguments instanceof JSONObject) {
                JSONObject json = (JSONObject) arguments;
                if (!json.has("deviceId")) {
                    result.error("400", "deviceId is null", null);
                    return;
                }
                if (!json.has("memberId")) {
                    result.error("400", "memberId is null", null);
                    return;
                }
                // optLong coerces memberId the same way: "42" gives 42, and a non-numeric value
                // gives 0.
                ThingHomeSdk.getDeviceShareInstance().disableDevShare(json.optString("deviceId"), json.optLong("memberId"), new IResultCallback() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        XLog.d("onError" + errorCode + errorMsg);
                        result.error(errorCode, errorMsg, null);
                    }

                    @Override
                    public void onSuccess() {
                        XLog.d("onSuccess");
                        result.success(null);
                    }
                });

            } else {
                result.error("400", "arguments must be json", null);
            }
        } else if (method.equalsIgnoreCase("tuya.addTimer")) {
            // These arguments are read by name without presence checks; any missing one arrives as
            // null.
            String taskName = call.argument("taskName");
            String loops = call.argument("loops");
            String deviceId = call.argument("deviceId");
            // The cast works because the JSON codec decodes nested maps as JSONObject.
            JSONObject dps = (JSONObject) call.argument("dps");
            String time = call.argument("time");
            // Builds the actions payload from dps and time. For dps {"1":true} and time T, actions
            // becomes {"dps":{"1":true},"time":T}. org.json's put removes the key when the value
            // is null, so a missing dps or time is left out and not written as null.
            JSONObject actions = new JSONObject();
            try {
                actions.put("dps", dps);
                actions.put("time", time);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            // Every new timer is created with status 1 and app push enabled. Only loops, taskName,
            // devId and actions come from the caller.
            ThingTimerBuilder builder = new ThingTimerBuilder.Builder().appPush(true)
                    .loops(loops)
                    .taskName(taskName)
                    .status(1)
                    .devId(deviceId)
                    .deviceType(TimerDeviceTypeEnum.DEVICE)
                    .actions(actions.toString()).build();

            ThingHomeSdk.getTimerInstance().addTimer2(builder, new IThingDataCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    result.success(s);
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    XLog.e(errorCode + "  " + errorMsg);
                    result.error(errorCode, errorMsg, null);
                }
            });
        } else if (method.equalsIgnoreCase("tuya.getTimer")) {
            String taskName = call.argument("taskName");
            String deviceId = call.argument("deviceId");
            // taskName and deviceId select the timer list. The TimerTask is converted through
            // fastjson into a Map-backed object that the codec can encode.
            ThingHomeSdk.getTimerInstance().getTimerList(taskName, deviceId, TimerDeviceTypeEnum.DEVICE, new IThingDataCallback<TimerTask>() {
                @Override
                public void onSuccess(TimerTask timerTask) {
                    com.alibaba.fastjson.JSONObject object = (com.alibaba.fastjson.JSONObject) JSON.toJSON(timerTask);
                    result.success(object);
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    result.error(errorCode, errorMsg, null);
                }
            });


        } else if (method.equalsIgnoreCase("tuya.updateTimer")) {
            // Here timerId arrives as a string and is parsed to long further down. A missing or
            // non-numeric value throws NumberFormatException before any reply is sent.
            String timerId = call.argument("timerId");
            String taskName = call.argument("taskName");
            String deviceId = call.argument("deviceId");
            String loops = call.argument("loops");
            Integer status = call.argument("status");
            JSONObject dps = (JSONObject) call.argument("dps");
            String time = call.argument("time");
            // Same actions layout as in tuya.addTimer, so an updated timer's payload matches one
            // created there.
            JSONObject actions = new JSONObject();
            try {
                actions.put("dps", dps);
                actions.put("time", time);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            // Unlike tuya.addTimer, status comes from the caller, so an update can switch a timer
            // between states.
            ThingTimerBuilder.Builder builder = new ThingTimerBuilder.Builder().appPush(true)
                    .timerId(Long.parseLong(timerId))
                    .loops(loops)
                    .taskName(taskName)
                    .status(status)
                    .devId(deviceId)
                    .deviceType(TimerDeviceTypeEnum.DEVICE)
                    .actions(actions.toString());
            ThingHomeSdk.getTimerInstance().updateTimer(builder.build(), new IResultCallback() {
                @Override
                public void onError(String errorCode, String errorMsg) {

                    result.error(errorCode, errorMsg, null);
                }

                @Override
                public void onSuccess() {
                    result.success(null);
                }
            });

        } else if (method.equalsIgnoreCase("tuya.deleteTimer")) {
            String timerId = call.argument("timerId");
            String deviceId = call.argument("deviceId");

            // Deletion goes through the batch status update with TimerUpdateEnum.DELETE over a
            // one-element list. timerId stays a string here, while tuya.updateTimer parses it to
            // long.
            ThingHomeSdk.getTimerInstance().updateTimerStatus(deviceId, TimerDeviceTypeEnum.DEVICE,
                    Collections.singletonList(timerId),
                    TimerUpdateEnum.DELETE,
                    new IResultCallback() {
                @Override
                public void onError(String errorCode, String errorMsg) {
                    result.error(errorCode, errorMsg, null);
                }

                @Override
                public void onSuccess() {
                    result.success(null);
                }
            });
        } else {
            // Any name that matches no branch is answered with notImplemented, so the Dart side
            // gets a MissingPluginException rather than waiting forever.
            result.notImplemented();
        }
    }

    /**
     * Searches owned devices first and shared devices second, so if an id appears in both lists
     * the owned entry is returned. A null or empty id returns null before home is touched;
     * otherwise home must be non-null. Null lists and null entries are skipped.
     */
    public static DeviceBean findDeviceById(HomeBean home, String devId) {
        if (devId == null || devId.length() == 0) {
            return null;
        }
        List<DeviceBean> deviceList = home.getDeviceList();
        if (deviceList != null) {
            Iterator<DeviceBean> deviceIterator = deviceList.iterator();
            while (deviceIterator.hasNext()) {
                DeviceBean device = deviceIterator.next();
                if (device == null) {
                    continue;
                }
                if (devId.equals(device.getDevId())) {
                    return device;
                }
            }
        }

        List<DeviceBean> sharedDeviceList = home.getSharedDeviceList();
        if (sharedDeviceList != null) {
            Iterator<DeviceBean> deviceIterator = sharedDeviceList.iterator();
            while (deviceIterator.hasNext()) {
                DeviceBean device = deviceIterator.next();
                if (device == null) {
                    continue;
                }
                if (devId.equals(device.getDevId())) {
                    return device;
                }
            }
        }

        return null;
    }

    /**
     * putOpt does nothing when the value is null, so null bean fields are left out of the JSON
     * rather than written as null. A null dps becomes an empty object, so the "dps" key is always
     * present. homeId is filled from getOwnerId.
     */
    public static JSONObject toDeviceJson(DeviceBean deviceBean, Map<String, Object> dps) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("devId", deviceBean.getDevId());
            json.putOpt("name", deviceBean.getName());
            json.putOpt("productId", deviceBean.getProductId());
            json.putOpt("isOnline", deviceBean.getIsOnline());
            json.putOpt("categoryCode", deviceBean.getCategoryCode());
            json.putOpt("homeId", deviceBean.getOwnerId());
            json.putOpt("isShare", deviceBean.getIsShare());
            // The timezone id goes through TimeZoneHelper.normalizeTimeZone, so the value sent may
            // differ from the bean's raw id.
            json.putOpt("timezoneId", TimeZoneHelper.normalizeTimeZone(deviceBean.getTimezoneId()));
            json.putOpt("uuid", deviceBean.getUuid());
            json.putOpt("time", deviceBean.getTime());
            if (dps == null) {
                dps = new HashMap<>();
            }

            json.putOpt("dps", new JSONObject(dps));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 打印私密刷新拉取结果的关键日志，并通过 SlsApi 上报。
     */
    public static void logPrivacyRefresh(String refreshSeq, String source, Map dps, String devId) {
        // A null dps logs and reports nothing. Each other branch below reads a newer key first and
        // falls back to an older one.
        if (dps == null) {
            return;
        }
        // ===== 1) 读取入参：DP234 优先于 DP134，DP240 优先于 DP140 =====
        String dp134 = toStringOrEmpty(dps.get("234"));
        if (dp134.isEmpty()) {
            dp134 = toStringOrEmpty(dps.get("134"));
        }
        // toJsonObject gives an empty object for a missing or unparsable value, so length()==0
        // covers both cases when deciding whether to fall back to "140".
        JSONObject p = toJsonObject(dps.get("240"));
        if (p.length() == 0) {
            p = toJsonObject(dps.get("140"));
        }
        // opt returns null for a missing key, and the ternary turns that into "" instead of the
        // text "null". Trace: with "234" absent, dps
        // {"134":"1","240":"{\"tm\":5,\"privacy\":true}"} gives dp134 "1", tm "5", privacy "true"
        // and phase "".
        String pTm = p.opt("tm") == null ? "" : p.opt("tm").toString();
        String pPrivacy = p.opt("privacy") == null ? "" : p.opt("privacy").toString();
        String pPhase = p.optString("prvPhase", "");

        // ===== 2) 读取 DP249（回退 DP149）与 DP243（回退 DP143） =====
        String dp149 = toStringOrEmpty(dps.get("249"));
        if (dp149.isEmpty()) {
            dp149 = toStringOrEmpty(dps.get("149"));
        }
        String dp143 = toStringOrEmpty(dps.get("243"));
        if (dp143.isEmpty()) {
            dp143 = toStringOrEmpty(dps.get("143"));
        }
        // toStringOrEmpty never returns null, so this flag is simply whether both "243" and "143"
        // were absent or empty. Only that flag is logged, not the value.
        boolean dp143Empty = dp143 == null || dp143.isEmpty();

        // ===== 3) 输出关键词 + 关联字段 + 结果字段 =====
        StringBuilder sb = new StringBuilder();
        // Builds a single keyword-prefixed line of key=value pairs, for example
        // "PRIVACY_REFRESH_FETCH refresh_seq=7 source=s devId=d dp134=1 tm=5 ...".
        sb.append("PRIVACY_REFRESH_FETCH ")
                .append("refresh_seq=").append(refreshSeq)
                .append(" source=").append(source)
                .append(" devId=").append(devId)
                .append(" dp134=").append(dp134)
                .append(" tm=").append(pTm)
                .append(" privacy=").append(pPrivacy)
                .append(" phase=").append(pPhase)
                .append(" dp149=").append(dp149)
                .append(" dp143_empty=").append(dp143Empty);

        XLog.i(sb.toString());
        // The remote report carries only the sequence, source, devId and tm, with null as the last
        // argument. The dp and privacy fields appear only in the local log line.
        SlsApi.get().sendLog("privacy_refresh_fetch_result",refreshSeq, source,devId,pTm,null);

    }

    /**
     * 合并某个私密 DP：
     * 1) 有值：使用本次值覆盖本地值；
     * 2) 值为 null：删除本地值。
     * @return true 表示该 DP 相对旧值发生了变化。
     */
    public static boolean mergePrivacyDp(HashMap<String, Object> old, Map dps, String key) {
        // Changes old in place; both maps must be non-null. A key missing from dps leaves old as
        // it is and returns false. Example with old {a=1}: dps {a=1} gives false, dps {a=2} stores
        // 2 and gives true, and dps {a=null} removes a and gives true.
        if (!dps.containsKey(key)) {
            return false;
        }
        Object newValue = dps.get(key);
        Object oldValue = old.get(key);
        if (newValue != null) {
            old.put(key, newValue);
            // The change test uses equals, so values of different boxed types, such as Integer 1
            // and Long 1, count as changed.
            return !newValue.equals(oldValue);
        }

        // 值为 null：本地也删除。
        old.remove(key);
        return oldValue != null;
    }

    /**
     * Pairs a merged map with whether any key changed. The fields are final, but the map they
     * point to can still be changed.
     */
    public static class MergePrivacyResult {
        public final HashMap<String, Object> mergedMap;
        public final boolean changed;

        public MergePrivacyResult(HashMap<String, Object> mergedMap, boolean changed) {
            this.mergedMap = mergedMap;
            this.changed = changed;
        }
    }

    /**
     * Checks in order: a JSONObject is returned as the same instance without copying, and a Map is
     * wrapped in a new JSONObject. A non-empty string is parsed, so "{\"tm\":3}" becomes an object
     * holding tm. Anything else, or a string that fails to parse such as "abc", gives a new empty
     * object, so callers can test length() instead of null.
     */
    public static JSONObject toJsonObject(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof Map) {
            return new JSONObject((Map) value);
        }
        if (value instanceof String) {
            String text = (String) value;
            if (!text.isEmpty()) {
                try {
                    return new JSONObject(text);
                } catch (JSONException ignored) {
                }
            }
        }
        return new JSONObject();
    }

    /**
     * null becomes ""; everything else uses toString, so Integer 1 gives "1" and Boolean true
     * gives "true". JSONObject.NULL is not null, so it gives "null".
     */
    public static String toStringOrEmpty(Object value) {
        if (value == null) {
            return "";
        }
        return value.toString();
    }
}
