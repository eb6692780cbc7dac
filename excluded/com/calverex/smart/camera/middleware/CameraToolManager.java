/*
 * Provides camera utility operations: sending a log-upload command to a device over MQTT under a
 * timeout, downloading an image through the image pipeline with optional AES decryption, reading a
 * device's debug ability bit from its camera config, and keeping the listener for upload-log
 * replies. The upload-log methods share one CameraUploadLogSession. deliverUploadLogCmd resets its
 * responded flag and replaces its timer. The register and unregister methods hold the caller's
 * listener together with the MQTT retain-channel listener created for it.
 */
package com.calverex.smart.camera.middleware;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.internal.Preconditions;
import com.facebook.datasource.AbstractDataSource;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.calverex.imagepipeline.okhttp3.DecryptImageRequest;
import com.calverex.smart.android.camera.sdk.ThingIPCSdk;
import com.calverex.smart.android.camera.sdk.api.ICameraConfigInfo;
import com.calverex.smart.android.camera.sdk.api.IThingIPCCore;
import com.calverex.smart.android.camera.sdk.api.IThingIPCTool;
import com.calverex.smart.android.camera.sdk.callback.CameraUploadLogListener;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.calverex.smart.camera.ipccamerasdk.bean.CameraInfoBean;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.HashMap;

import org.json.JSONObject;

public final class CameraToolManager implements IThingIPCTool {
    /**
     * Shared by deliverUploadLogCmd, registerUploadLogListener and unregisterUploadLogListener;
     * holds the responded flag, the timer and both listeners.
     */
    public final CameraUploadLogSession uploadLogState = new CameraUploadLogSession();

    @Override
    public final void deliverUploadLogCmd(String str, long j, OperationDelegateCallBack operationDelegateCallBack) {
        CameraUploadLogSession cameraUploadLogSession = this.uploadLogState;
        // A new command clears the responded flag and cancels any earlier timer, so only the
        // latest command's timeout stays pending.
        cameraUploadLogSession.responded = false;
        CountDownTimer countDownTimer = cameraUploadLogSession.timer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            cameraUploadLogSession.timer = null;
        }
        // timeout in seconds, 60 when not positive
        if (j <= 0) {
            j = 60;
        }
        // Converts seconds to milliseconds: an input of 30 gives 30000, and an input of 0 becomes
        // 60 and then 60000.
        cameraUploadLogSession.timer = new UploadLogTimer(cameraUploadLogSession, j * 1000, str);
        cameraUploadLogSession.timer.start();
        // The message carries reqType, the device uuid when a DeviceBean is found for str, and
        // devId.
        HashMap<String, Object> map = new HashMap<>();
        map.put("reqType", "logQry");
        DeviceBean deviceBean = DeviceBeanLookup.getDeviceBean(str);
        if (deviceBean != null) {
            map.put("uuid", deviceBean.getUuid());
        }
        map.put("devId", str);
        // The send outcome is reported through UploadLogCallback, which wraps the caller's
        // delegate.
        ThingIPCSdk.getHomeProxy().getMqttChannelInstance().sendDeviceMqttMessage(str, map, 22, new UploadLogCallback(operationDelegateCallBack));
    }

    @Override
    public final void downloadEncryptedImg(String str, String str2, IThingResultCallback<Bitmap> iThingResultCallback) {
        try {
            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.c(Uri.parse(str));
            imageRequestBuilder.e = RotationOptions.e;
            imageRequestBuilder.c |= 48;
            // A null or empty key gives a plain request; otherwise the image is decrypted with
            // AES/CBC/PKCS5Padding, using the key string's bytes in the platform default charset.
            ImageRequest imageRequest = TextUtils.isEmpty(str2) ? imageRequestBuilder.a() : new DecryptImageRequest(imageRequestBuilder, "AES", "AES/CBC/PKCS5Padding", str2.getBytes());
            ImagePipelineFactory imagePipelineFactory = ImagePipelineFactory.o;
            Preconditions.d(imagePipelineFactory, "ImagePipelineFactory was not initialized!");
            ImagePipeline imagePipeline = imagePipelineFactory.d();
            AbstractDataSource dataSource = imagePipeline.b(imageRequest, this, null, null, null);
            EncryptedImageCallback encryptedImageCallback = new EncryptedImageCallback(iThingResultCallback);
            // The executor is created once and reused, so the result callback runs through
            // Fresco's UI-thread executor.
            if (UiThreadImmediateExecutorService.b == null) {
                UiThreadImmediateExecutorService.b = new UiThreadImmediateExecutorService();
            }
            dataSource.c(encryptedImageCallback, UiThreadImmediateExecutorService.b);
        } catch (Exception e) {
            if (iThingResultCallback != null) {
                iThingResultCallback.onError("-1530", e.toString());
            }
        }
    }

    @Override
    public final boolean hasRespondToUploadLogCmdAbility(String str) {
        IThingIPCCore cameraInstance = ThingIPCSdk.getCameraInstance();
        if (cameraInstance != null) {
            ICameraConfigInfo cameraConfig = cameraInstance.getCameraConfig(str);
            if (cameraConfig != null) {
                String rawDataJsonStr = cameraConfig.getRawDataJsonStr();
                if (!TextUtils.isEmpty(rawDataJsonStr)) {
                    try {
                        // Parses the raw config into CameraInfoBean, reads its skill string as
                        // JSON, then reads debugAbility. A missing key or bad JSON throws, is
                        // logged, and the method returns false.
                        int i = new JSONObject(JSON.parseObject(rawDataJsonStr, CameraInfoBean.class).getSkill()).getInt("debugAbility");
                        L.i("CameraUploadLog", "hasRespondToUploadLogCmdAbility, debugAbility=" + i);
                        // Only the bit with value 2 counts: a debugAbility of 3 returns true, and
                        // 4 returns false.
                        if ((i & 2) != 0) {
                            return true;
                        }
                    } catch (Exception e) {
                        L.e("CameraUploadLog", "hasRespondToUploadLogCmdAbility error" + e.toString());
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final void registerUploadLogListener(CameraUploadLogListener cameraUploadLogListener) {
        CameraUploadLogSession cameraUploadLogSession = this.uploadLogState;
        L.i("CameraUploadLog", "registerUploadLogListener,listener=" + cameraUploadLogListener);
        if (cameraUploadLogSession.mqttListener != null) {
            L.i("CameraUploadLog", "unregisterUploadLogListener, listener" + cameraUploadLogSession.listener + " ?= " + cameraUploadLogSession.listener);
            if (cameraUploadLogSession.listener == cameraUploadLogSession.listener && cameraUploadLogSession.listener != null) {
                ThingIPCSdk.getHomeProxy().getMqttChannelInstance().unRegisterMqttRetainChannelListener(cameraUploadLogSession.mqttListener);
                cameraUploadLogSession.mqttListener = null;
                cameraUploadLogSession.listener = null;
            }
        }
        // The new listener and a fresh MQTT listener wrapping the session are stored and
        // registered after the earlier pair has been handled.
        cameraUploadLogSession.listener = cameraUploadLogListener;
        cameraUploadLogSession.mqttListener = new CameraUploadLogMqttListener(cameraUploadLogSession);
        ThingIPCSdk.getHomeProxy().getMqttChannelInstance().registerMqttRetainChannelListener(cameraUploadLogSession.mqttListener);
    }

    @Override
    public final void unregisterUploadLogListener(CameraUploadLogListener cameraUploadLogListener) {
        CameraUploadLogSession cameraUploadLogSession = this.uploadLogState;
        L.i("CameraUploadLog", "unregisterUploadLogListener, listener" + cameraUploadLogListener + " ?= " + cameraUploadLogSession.listener);
        // Removes the registration only when the given listener is the one currently stored; any
        // other listener, or null, is ignored.
        if (cameraUploadLogListener == cameraUploadLogSession.listener && cameraUploadLogSession.listener != null) {
            ThingIPCSdk.getHomeProxy().getMqttChannelInstance().unRegisterMqttRetainChannelListener(cameraUploadLogSession.mqttListener);
            cameraUploadLogSession.mqttListener = null;
            cameraUploadLogSession.listener = null;
        }
    }
}
