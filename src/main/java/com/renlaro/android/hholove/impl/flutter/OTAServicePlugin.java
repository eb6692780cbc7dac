/*
 * Exposes firmware OTA operations to Flutter over a method channel and pushes upgrade status over
 * an event channel, with both channels using the JSON method codec. Attaching to the engine builds
 * both channels and a fresh event handler, and detaching unhooks and clears them. Each method call
 * must carry "deviceId". A per-device OTA service is created on first use and cached, with this
 * plugin registered as its listener. Status pushes from any cached device therefore arrive at
 * firmwareUpgradeStatus and go out as JSON on the UI thread. Calls with SDK callbacks answer Dart
 * from the callback, and the rest answer null once the request is issued.
 */
package com.renlaro.android.hholove.impl.flutter;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ThreadUtils;
import com.calverex.smart.android.device.bean.UpgradeInfoBean;
import com.calverex.smart.device.bean.ThingDevUpgradeStatusBean;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.sdk.api.IDevOTAListener;
import com.calverex.smart.sdk.api.IGetOtaInfoCallback;
import com.calverex.smart.sdk.api.IOtaProgressCallback;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingOTAService;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OTAServicePlugin implements MethodChannel.MethodCallHandler, FlutterPlugin, IDevOTAListener {

    public MethodChannel methodChannel;
    public EventChannel eventChannel;

    public OtaServiceEventChannelHandler eventHandler;

    /**
     * Keyed by device id; this class only adds entries, so each device keeps one service and one
     * listener registration.
     */
    private final Map<String, IThingOTAService> services = new HashMap<>();

    @Override
    public void firmwareUpgradeStatus(ThingDevUpgradeStatusBean bean) {
        // Copied into a local because the lambda needs a fixed reference, and onDetachedFromEngine
        // can set eventHandler to null.
        OtaServiceEventChannelHandler handler = eventHandler;
        if (handler == null || handler.eventSink == null) {
            return;
        }

        // Posted to the UI thread, since Flutter expects event sinks to be called from the
        // platform thread.
        ThreadUtils.runOnUiThread(() -> handler.eventSink.success(OtaServiceEventChannelHandler.toJson(bean)));
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // With JSONMethodCodec, arguments arrive as org.json values, which is why
        // "upgradeInfoBeans" is read as a JSONArray.
        methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.flutter.tuya.ota.MethodChannel", JSONMethodCodec.INSTANCE, null);
        methodChannel.setMethodCallHandler(this);

        eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "com.flutter.tuya.ota.EventChannel", JSONMethodCodec.INSTANCE);
        eventHandler = new OtaServiceEventChannelHandler();
        eventChannel.setStreamHandler(eventHandler);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Unhooking the handlers before nulling the fields stops further Dart calls and listen
        // requests reaching this plugin.
        methodChannel.setMethodCallHandler(null);
        methodChannel = null;

        eventChannel.setStreamHandler(null);
        eventChannel = null;

        eventHandler = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Without "deviceId" no service is created and the call fails with code "400".
        if (call.hasArgument("deviceId")) {
            String deviceId = call.argument("deviceId");
            // One service instance is made per device and reused, and this plugin is registered
            // as its listener once.
            IThingOTAService service = services.get(deviceId);
            if (service == null) {
                service = ThingHomeSdk.newOTAServiceInstance(deviceId);
                service.registerDevOTAListener(this);
                services.put(deviceId, service);
            }

            switch (call.method) {
                case "getFirmwareUpgradeInfo":
                    service.getFirmwareUpgradeInfo(new IGetOtaInfoCallback() {
                        @Override
                        public void onSuccess(List<UpgradeInfoBean> list) {
                            // fastjson turns the bean list into its JSON structure for the codec
                            // to send.
                            result.success(JSON.toJSON(list));
                        }

                        @Override
                        public void onFailure(String errorCode, String errorMsg) {
                            result.error(errorCode, errorMsg, null);
                        }
                    });
                    break;
                case "startFirmwareUpgrade":
                    // The JSONArray is turned into text and parsed by fastjson into
                    // UpgradeInfoBean objects. The result returns at once, and progress then comes
                    // through the event channel.
                    List<UpgradeInfoBean> beans = JSON.parseArray(((JSONArray) call.argument("upgradeInfoBeans")).toString(), UpgradeInfoBean.class);
                    service.startFirmwareUpgrade(beans);
                    result.success(null);
                    break;
                case "getUpgradeProgress":
                    service.getUpgradeProgress(new IOtaProgressCallback() {
                        @Override
                        public void onSuccess(ThingDevUpgradeStatusBean thingDevUpgradeStatusBean) {
                            result.success(OtaServiceEventChannelHandler.toJson(thingDevUpgradeStatusBean));
                        }

                        @Override
                        public void onFailure(String errorCode, String errorMsg) {
                            result.error(errorCode, errorMsg, null);
                        }
                    });
                    break;
                case "confirmWarningUpgradeTask":
                    // Always confirms with true for the same device id used to create the service.
                    service.confirmWarningUpgradeTask(deviceId, true);
                    result.success(null);
                    break;
                case "cancelFirmwareUpgrade":
                    service.cancelFirmwareUpgrade(new IResultCallback() {
                        @Override
                        public void onError(String errorCode, String errorMsg) {
                            result.error(errorCode, errorMsg, null);
                        }

                        @Override
                        public void onSuccess() {
                            result.success(null);
                        }
                    });
                    break;
                case "getAutoUpgradeSwitchState":
                    service.getAutoUpgradeSwitchState(new IThingDataCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer state) {
                            // The SDK's integer switch state is passed to Dart as is.
                            result.success(state);
                        }

                        @Override
                        public void onError(String errorCode, String errorMsg) {
                            result.error(errorCode, errorMsg, null);
                        }
                    });
                    break;
                case "changeAutoUpgradeSwitchState":
                    // The Dart boolean maps to the SDK's integer form: true sends 1 and false
                    // sends 0.
                    service.changeAutoUpgradeSwitchState((boolean) call.argument("state") ? 1 : 0, new IResultCallback() {
                        @Override
                        public void onError(String errorCode, String errorMsg) {
                            result.error(errorCode, errorMsg, null);
                        }

                        @Override
                        public void onSuccess() {
                            result.success(null);
                        }
                    });
                    break;
                default:
                    // Dart sees an unimplemented method for any unknown name, even though the
                    // service was already created.
                    result.notImplemented();
                    break;
            }
        } else {
            result.error("400", "deviceId is null", null);
        }
    }
}
