/*
 * Wraps a camera handle behind a cloud-message player interface for playing recorded video and
 * audio messages, controlling them, downloading them, recording local MP4s and taking snapshots.
 * createCloudDevice must run first: it builds the camera on a pool thread, and until that finishes
 * every guarded method reports the not-ready failure code through its callback. Playback and
 * download calls hand the caller's callbacks to small adapter classes, which the camera then calls
 * back. Decoded frames come back through the ThingCameraListener methods at the end. Those methods
 * forward them to whichever frame and P2P listeners are registered in the shared fields at that
 * moment.
 */
package com.calverex.smart.camera.middleware;

import app.mapper.ResultMapper;

import android.media.AudioManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.camera.sdk.ThingIPCSdk;
import com.calverex.smart.android.camera.sdk.bean.IPCSnapshotConfig;
import com.calverex.smart.camera.ThingCamera;
import com.calverex.smart.camera.api.ThingCameraConstants;
import com.calverex.smart.camera.api.ThingCameraInterface;
import com.calverex.smart.camera.api.ThingCameraListener;
import com.calverex.smart.camera.bean.ThingCameraAudioFrame;
import com.calverex.smart.camera.bean.ThingCameraVideoFrame;
import com.calverex.smart.camera.bean.ThingMediaProcessOption;
import com.calverex.smart.camera.callback.ThingBaseCallback;
import com.calverex.smart.camera.callback.ThingFinishableCallback;
import com.calverex.smart.camera.camerasdk.bean.ThingVideoFrameInfo;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.AbsP2pCameraListener;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.IRegistorIOTCListener;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OnP2PCameraListener;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationCallBack;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.ProgressCallBack;
import com.calverex.smart.camera.chaos.middleware.MiddlewareUtils;
import com.calverex.smart.camera.ipccamerasdk.msgvideo.IThingCloudVideo;
import com.calverex.smart.camera.ipccamerasdk.msgvideo.MediaProcessOption;
import com.calverex.smart.camera.utils.MediaScannerUtils;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.camera.utils.chaos.thread.UPThreadPoolManager;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Serves as the player facade and as the camera's own listener, because createCamera receives this
 * instance; frame callbacks therefore land on the same object that holds the registered listeners.
 */
public final class CloudVideoPlayer implements ThingCameraListener, IThingCloudVideo {
    /**
     * Set asynchronously by createCloudDevice's worker task; null until then or when creation
     * failed, which is what isCameraReady tests.
     */
    public ThingCameraInterface camera;
    public String devId;
    /**
     * Starts empty and is replaced only when the device lookup finds a bean, so createCamera may
     * receive an empty product id.
     */
    public String productId = "";
    public IRegistorIOTCListener iotcListener;
    public OnP2PCameraListener p2pCameraListener;
    /**
     * One reusable frame-info object, created lazily on the first frame and overwritten field by
     * field on every later frame.
     */
    public ThingVideoFrameInfo videoFrameInfo;
    public String localImagePath;
    public String localVideoPath;
    /**
     * Starts as MUTE and changes only after setMute reports success, so getCloudVideoMute reflects
     * the last confirmed state rather than the last request.
     */
    public int muteStatus;
    public boolean recording;
    public OperationDelegateCallBack slicePlayStartCallback;
    /**
     * False until the first audio frame arrives; onAudioFrameRecved flips it and drops that frame.
     */
    public boolean skipFirstAudioFrame;

    public CloudVideoPlayer() {
        // CameraInit.init runs before any camera can be created, since every instance reaches
        // createCamera only after construction.
        CameraInit.init();
        this.muteStatus = ThingCameraConstants.MuteStatus.MUTE.value();
    }

    public boolean isCameraReady() {
        return camera != null;
    }

    @Override
    public void audioClose() {
        // The returned context is discarded; only the audio release that follows affects routing.
        MiddlewareUtils.getContext();
        AudioRouteManager.releaseAudio();
    }

    @Override
    public void createCloudDevice(String productId, String devId, OperationDelegateCallBack callback) {
        this.devId = devId;

        DeviceBean deviceBean = ThingIPCSdk.getHomeProxy().getDataInstance().getDeviceBean(this.devId);
        if (null != deviceBean) {
            this.productId = deviceBean.getProductId();
        }

        // Camera creation runs on the pool, so this method returns before the camera exists; a
        // control call made right after it can still hit the not-ready branch. The success or
        // failure callback also fires on the pool thread.
        UPThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CloudVideoPlayer.this.camera = ThingCamera.createCamera(
                        "thing-ipc-cloud-message",
                        ThingCameraConstants.P2PType.P2P_TYPE_THING,
                        CloudVideoPlayer.this.productId,
                        CloudVideoPlayer.this);
                // Success is reported only when createCamera returned a camera; otherwise the
                // caller gets the not-ready failure code.
                if (CloudVideoPlayer.this.camera == null) {
                    L.e("ThingCloudVideoPlayer", "createCloudDevice failed");
                    if (callback != null) {
                        callback.onFailure(0, 0, 0xFFFFFAB0);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(0, 0, "");
                }

                // The flip features are applied only after success has already been reported, so a
                // caller acting inside onSuccess may run before they are set.
                String flipPostProcessJsonString = CameraDpHelper.buildFlipPostProcessJson(CloudVideoPlayer.this.devId);
                if (!TextUtils.isEmpty(flipPostProcessJsonString)) {
                    L.i("ThingCloudVideoPlayer", "player setDeviceFeatures: " + flipPostProcessJsonString);
                    CloudVideoPlayer.this.camera.setDeviceFeatures(flipPostProcessJsonString);
                }
            }
        });
    }

    @Override
    public int getCloudVideoMute() {
        return this.muteStatus;
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void playVideo(String metaData, int recordTimeMills, String recordFilePath, OperationCallBack operationStartCallBack, OperationCallBack operationStopCallBack) {
        if (!isCameraReady()) {
            L.e("ThingCloudVideoPlayer", "createCloudDevice failed");

            if (operationStartCallBack != null) {
                operationStartCallBack.onFailure(0, 0, 0xFFFFFAB0, this);
            }
            return;
        }

        String flipPostProcessJsonString = CameraDpHelper.buildFlipPostProcessJson(this.devId);
        if (!TextUtils.isEmpty(flipPostProcessJsonString)) {
            L.i("ThingCloudVideoPlayer", "player setDeviceFeatures: " + flipPostProcessJsonString);
            this.camera.setDeviceFeatures(flipPostProcessJsonString);
        }

        // Start and stop outcomes arrive later through the VideoPlayCallback adapter; the
        // immediate return value is only logged and never reaches the caller.
        int ret = this.camera.playVideoMessage(metaData, recordTimeMills, recordFilePath,
                new CloudVideoPlayer$VideoPlayCallback(operationStopCallBack, metaData, operationStartCallBack));
        ResultLogger.log("playVideo--ret:", ret, "ThingCloudVideoPlayer");
    }

    @Override
    public void playAudio(String metaData, int serviceId, String extraInfo, OperationCallBack operationStartCallBack, OperationCallBack operationStopCallBack) {
        if (!isCameraReady()) {
            L.e("ThingCloudVideoPlayer", "createCloudDevice failed");

            if (operationStartCallBack != null) {
                operationStartCallBack.onFailure(0, 0, 0xFFFFFAB0, this);
            }
            return;
        }

        // After the message starts, audio is routed to the voice-call stream; stopAudio and
        // pauseAudio undo this through audioClose.
        this.camera.playAudioMessage(metaData, serviceId, extraInfo,
                new CloudVideoPlayer$AudioPlayCallback(operationStopCallBack, metaData, operationStartCallBack));
        MiddlewareUtils.getContext();
        AudioRouteManager.applyAudioMode(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    public void resumeVideo(OperationCallBack operationCallBack) {
        if (!isCameraReady()) {
            L.e("ThingCloudVideoPlayer", "createCloudDevice failed");

            if (operationCallBack != null) {
                operationCallBack.onFailure(0, 0, 0xFFFFFAB0, this);
            }
            return;
        }

        int ret = this.camera.resumeVideoMessage();
        ResultLogger.log("resumeVideo:", ret, "ThingCloudVideoPlayer");
        if (operationCallBack != null) {
            if (ret >= 0) {
                operationCallBack.onSuccess(1, 10002, "SUCCESS", this);
            } else {
                operationCallBack.onFailure(1, 10002,
                        ret, this);
            }
        }
    }

    @Override
    public void stopVideo(OperationCallBack operationCallBack) {
        if (!isCameraReady()) {
            L.e("ThingCloudVideoPlayer", "createCloudDevice failed");

            if (operationCallBack != null) {
                operationCallBack.onFailure(0, 0, 0xFFFFFAB0, this);
            }
            return;
        }

        int ret = this.camera.stopVideoMessage();
        ResultLogger.log("stopVideo:", ret, "ThingCloudVideoPlayer");
        if (operationCallBack != null) {
            if (ret >= 0) {
                operationCallBack.onSuccess(1, 10003, "SUCCESS", this);
            } else {
                operationCallBack.onFailure(1, 10003,
                        ret, this);
            }
        }
    }

    @Override
    public void pauseVideo(OperationCallBack operationCallBack) {
        if (!isCameraReady()) {
            L.e("ThingCloudVideoPlayer", "createCloudDevice failed");

            if (operationCallBack != null) {
                operationCallBack.onFailure(0, 0, 0xFFFFFAB0, this);
            }
            return;
        }

        int ret = this.camera.pauseVideoMessage();
        ResultLogger.log("pauseVideo:", ret, "ThingCloudVideoPlayer");
        if (operationCallBack != null) {
            if (ret >= 0) {
                operationCallBack.onSuccess(1, 10001, "SUCCESS", this);
            } else {
                operationCallBack.onFailure(1, 10001,
                        ret, this);
            }
        }
    }

    /**
     * Like the video controls, the audio controls fail with the not-ready code when called
     * before createCloudDevice has finished.
     */
    @Override
    public void resumeAudio(OperationCallBack operationCallBack) {
        if (!isCameraReady()) {
            L.e("ThingCloudVideoPlayer", "createCloudDevice failed");

            if (operationCallBack != null) {
                operationCallBack.onFailure(0, 0, 0xFFFFFAB0, this);
            }
            return;
        }

        // Resuming re-applies the voice-call audio route even when the resume returned a negative
        // code, because routing runs before the result is checked.
        int ret = this.camera.resumeAudioMessage();
        MiddlewareUtils.getContext();
        AudioRouteManager.applyAudioMode(AudioManager.STREAM_VOICE_CALL);
        if (operationCallBack != null) {
            if (ret >= 0) {
                operationCallBack.onSuccess(1, 10005, "SUCCESS", this);
            } else {
                operationCallBack.onFailure(1, 10005, ret, this);
            }
        }
    }

    @Override
    public void stopAudio(OperationCallBack operationCallBack) {
        if (!isCameraReady()) {
            L.e("ThingCloudVideoPlayer", "createCloudDevice failed");

            if (operationCallBack != null) {
                operationCallBack.onFailure(0, 0, 0xFFFFFAB0, this);
            }
            return;
        }

        // audioClose runs whatever the stop result was, so the audio route is released even on
        // failure; pauseAudio follows the same order.
        int ret = this.camera.stopAudioMessage();
        audioClose();
        if (operationCallBack != null) {
            if (ret >= 0) {
                operationCallBack.onSuccess(1, 10006, "SUCCESS", this);
            } else {
                operationCallBack.onFailure(1, 10006, ret, this);
            }
        }
    }

    @Override
    public void pauseAudio(OperationCallBack operationCallBack) {
        if (!isCameraReady()) {
            L.e("ThingCloudVideoPlayer", "createCloudDevice failed");

            if (operationCallBack != null) {
                operationCallBack.onFailure(0, 0, 0xFFFFFAB0, this);
            }
            return;
        }

        int ret = this.camera.pauseAudioMessage();
        audioClose();
        if (operationCallBack != null) {
            if (ret >= 0) {
                operationCallBack.onSuccess(1, 10004, "SUCCESS", this);
            } else {
                operationCallBack.onFailure(1, 10004, ret, this);
            }
        }
    }

    @Override
    public void deinitCloudVideo() {
        if (camera != null) {
            int ret = this.camera.destroy();
            L.e("ThingCloudVideoPlayer", " onDestroy:" + ret);
        }
    }

    @Override
    public void generateCloudCameraView(IRegistorIOTCListener cameraView) {
        L.i("ThingCloudVideoPlayer", "player generateCloudCameraView ");
        // This listener is the gate for all video frame delivery: onVideoFrameRecved does nothing
        // while it is null.
        this.iotcListener = cameraView;
    }

    @Override
    public void registerSlicePlayStartListener(OperationDelegateCallBack callBack) {
        // A single slot; only playVideoV2's fragment-change events read it, and registering again
        // replaces the previous callback.
        this.slicePlayStartCallback = callBack;
    }

    @Override
    public void unRegisterSlicePlayStartListener() {
        this.slicePlayStartCallback = null;
    }

    @Override
    public void setCloudVideoMute(final int mute, final OperationDelegateCallBack operationDelegateCallBack) {
        if (!isCameraReady()) {
            L.e("ThingCloudVideoPlayer", "createCloudDevice failed");

            if (operationDelegateCallBack != null) {
                operationDelegateCallBack.onFailure(0, 0, 0xFFFFFAB0);
            }
            return;
        }

        this.camera.setMute(mute, new ThingBaseCallback() {
            @Override
            public void onResponse(String result, int errorCode) {
                if (errorCode >= 0) {
                    CloudVideoPlayer.this.muteStatus = mute;
                    L.i("ThingCloudVideoPlayer", "setMuteValue success");

                    MiddlewareUtils.getContext();
                    // Unmuting routes audio to the voice-call stream; any other value releases the
                    // route, so a value other than MUTE or UNMUTE also counts as mute here.
                    if (mute == ThingCameraConstants.MuteStatus.UNMUTE.value()) {
                        AudioRouteManager.applyAudioMode(AudioManager.STREAM_VOICE_CALL);
                    } else {
                        AudioRouteManager.releaseAudio();
                    }
                    if (operationDelegateCallBack != null) {
                        operationDelegateCallBack.onSuccess(0, 0,
                                result);
                    }
                } else {
                    L.e("ThingCloudVideoPlayer", "setMuteValue onFailure" + errorCode);

                    if (operationDelegateCallBack != null) {
                        operationDelegateCallBack.onFailure(0, 0,
                                errorCode);
                    }
                }
            }
        });
    }

    @Override
    public void startConvertIFrameToImageForVideoMessage(String metaData, String recordFilePath, String imageFilePath, OperationDelegateCallBack callBack) {
        L.i("ThingCloudVideoPlayer", "startConvertIFrameToImageForVideoMessage  ...");

        int ret = this.camera.startConvertIFrameToImageForVideoMessage(metaData, recordFilePath, imageFilePath,
                new CloudVideoPlayer$ConvertIFrameCallback(callBack));
        ResultLogger.log("startConvertIFrameToImageForVideoMessage  ret =", ret, "ThingCloudVideoPlayer");
        if (ret != 0 && callBack != null) {
            callBack.onFailure(1, 0, ret);
        }
    }

    @Override
    public void cancelConvertIFrameToImageForVideoMessage() {
        L.i("ThingCloudVideoPlayer", "cancelConvertIFrameToImageForVideoMessage ...");
        int ret = this.camera.cancelConvertIFrameToImageForVideoMessage();
        ResultLogger.log("cancelConvertIFrameToImageForVideoMessage  ret =", ret, "ThingCloudVideoPlayer");
    }

    @Override
    public int cancelCloudDataDownload(OperationCallBack operationCallBack) {
        return this.camera.cancelVideoMessageDownload(new CloudVideoPlayer$CancelDownloadCallback(operationCallBack));
    }

    @Override
    public int startVideoMessageDownload(String metaData, String imageName, String imagePath,
                                         String videoName, String videoPath, int rotateDegree,
                                         OperationCallBack videoRecordCallBack,
                                         ProgressCallBack downloadProgressCallBack,
                                         OperationCallBack mergedVideoCallBack) {
        // A failure to create the image folder is only logged; the download is still started and
        // may then fail inside the camera.
        File file = new File(imagePath);
        if (!file.exists()) {
            boolean result = file.mkdirs();
            if (!result) {
                L.e("ThingCloudVideoPlayer", "startVideoMessageDownload create folder fail, folderPath: " + imagePath);
            }
        }

        // rotateDegree goes through Rotation.intToEnum, and the adapter also receives imagePath
        // and videoName.
        return this.camera.startVideoMessageDownload(metaData, imageName, imagePath, videoName, videoPath, ThingCameraConstants.Rotation.intToEnum(rotateDegree), new CloudVideoPlayer$DownloadCallback(downloadProgressCallBack, mergedVideoCallBack, imagePath, videoName, videoRecordCallBack));
    }

    @Override
    public int startVideoMessageDownloadV2(String metaData, String folderPath, String imageName, String videoName, MediaProcessOption mediaProcessOption, OperationCallBack videoRecordCallBack, ProgressCallBack downloadProgressCallBack, OperationCallBack mergedVideoCallBack) {
        File file = new File(folderPath);
        if (!file.exists()) {
            boolean result = file.mkdirs();
            if (!result) {
                L.e("ThingCloudVideoPlayer", "startVideoMessageDownloadV2 create folder fail, folderPath: " + folderPath);
            }
        }

        // A null option still sends a default ThingMediaProcessOption rather than null.
        ThingMediaProcessOption thingMediaProcessOption = new ThingMediaProcessOption();
        if (null != mediaProcessOption) {
            // Width and height share one try, so an IllegalArgumentException from either setter is
            // logged and skipped. The resolution flag and rotation below are still applied.
            try {
                thingMediaProcessOption.setTargetWidth(mediaProcessOption.targetWidth);
                thingMediaProcessOption.setTargetHeight(mediaProcessOption.targetHeight);
            } catch (IllegalArgumentException e) {
                L.e("ThingCloudVideoPlayer", "startVideoMessageDownloadV2,exception= " + e.getMessage());
            }

            thingMediaProcessOption.setUseFirstVideoResolution(mediaProcessOption.useFirstVideoResolution);
            thingMediaProcessOption.setRotation(ThingCameraConstants.Rotation.intToEnum(mediaProcessOption.rotation));
        }

        // The V2 adapter receives folderPath and imageName, where the first download variant
        // passes imagePath and videoName.
        return this.camera.startVideoMessageDownloadV2(metaData, folderPath, imageName, videoName, thingMediaProcessOption, new CloudVideoPlayer$DownloadV2Callback(downloadProgressCallBack, mergedVideoCallBack, folderPath, imageName, videoRecordCallBack));
    }

    @Override
    public void playVideoV2(String metaData, int seekTimeStampSeconds,
                            OperationCallBack operationStartCallBack,
                            OperationCallBack operationStopCallBack) {
        if (!isCameraReady()) {
            L.e("ThingCloudVideoPlayer", "createCloudDevice failed");

            if (operationStartCallBack != null) {
                operationStartCallBack.onFailure(0, 0, 0xFFFFFAB0, this);
            }
            return;
        }

        String flipPostProcessJsonString = CameraDpHelper.buildFlipPostProcessJson(this.devId);
        if (!TextUtils.isEmpty(flipPostProcessJsonString)) {
            L.i("ThingCloudVideoPlayer", "player setDeviceFeatures: " + flipPostProcessJsonString);
            this.camera.setDeviceFeatures(flipPostProcessJsonString);
        }

        // The returned int is only logged; the start result reaches the caller through onResponse,
        // and the end of playback through onFinished.
        int i = this.camera.playVideoMessageV2(metaData, seekTimeStampSeconds,
                new ThingFinishableCallback() {
                    @Override
                    public void onResponse(String str, int i2) {
                        if (i2 >= 0) {
                            OperationCallBack operationCallBack = operationStartCallBack;
                            if (operationCallBack != null) {
                                // Inside this anonymous class, this is the callback instance
                                // rather than the player, so the OperationCallBack receives the
                                // ThingFinishableCallback object as its last argument.
                                operationCallBack.onSuccess(0, 0,
                                        str, this);
                                return;
                            }
                            return;
                        }
                        OperationCallBack operationCallBack2 = operationStartCallBack;
                        if (operationCallBack2 != null) {
                            operationCallBack2.onFailure(0, 0,
                                    i2, this);
                        }
                    }

                    @Override
                    public void onEvent(int i2, int i3, int i4, final String str) {
                        // Only fragment-change events go on, and only while a slice listener is
                        // registered; every other event type is dropped.
                        if (i2 != ThingCameraConstants.EventType.EVENT_FRAGMENTCHANGED.value() || CloudVideoPlayer.this.slicePlayStartCallback == null) {
                            return;
                        }
                        L.i("ThingCloudVideoPlayer", LogTextBuilder.append(new StringBuilder(), CloudVideoPlayer.this.devId,
                                " playVideoMessageV2 onEvent eventType:", i2, "videoType:").append(i4).toString());
                        // The listener receives a small JSON object built with fastjson; for
                        // example, videoType 2 gives the string {"videoType":2}.
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("videoType", Integer.valueOf(i4));
                        CloudVideoPlayer.this.slicePlayStartCallback.onSuccess(0, 0, jSONObject.toJSONString());
                    }

                    @Override
                    public void onFinished(String str, int i2) {
                        ResultLogger.log("playVideoMessageV2 onFinished:", i2, "ThingCloudVideoPlayer");
                        OperationCallBack operationCallBack = operationStopCallBack;
                        if (operationCallBack != null) {
                            if (i2 >= 0) {
                                // On a non-negative finish code the stop callback gets the
                                // original metaData string rather than the str passed to
                                // onFinished.
                                operationCallBack.onSuccess(0, 0,
                                        metaData,
                                        this);
                            } else {
                                operationCallBack.onFailure(0, 0,
                                        i2,
                                        this);
                            }
                        }
                    }
                });
        ResultLogger.log("playVideoV2--ret:", i, "ThingCloudVideoPlayer");
    }

    @Override
    public void setPlayCloudDataSpeed(int speed, OperationCallBack operationCallBack) {
        L.i("ThingCloudVideoPlayer", "setPlayCloudDataSpeed ... " + speed);
        if (!isCameraReady()) {
            if (operationCallBack != null) {
                operationCallBack.onFailure(0, 0, 0xFFFFFAB0, this);
            }
            return;
        }

        int ret = this.camera.setPlayCloudDataSpeed(speed);
        if (operationCallBack != null) {
            // Success here requires exactly 0, which is stricter than the >= 0 test the video
            // controls use; the success message is the speed turned into text.
            if (ret == 0) {
                operationCallBack.onSuccess(0, 0, ResultMapper.concatInt(speed, ""), this);
            } else {
                operationCallBack.onFailure(0, 0, ret, this);
            }
        }
        ResultLogger.log("setPlayCloudDataSpeed ret ", ret, "ThingCloudVideoPlayer");
    }

    @Override
    public int startVideoMessageDownload(String metaData, String imageName, String imagePath,
                                         String videoName, String videoPath,
                                         OperationCallBack videoRecordCallBack,
                                         ProgressCallBack downloadProgressCallBack,
                                         OperationCallBack mergedVideoCallBack) {
        // Delegates to the rotating overload with Rotation_0, so downloads made through this
        // variant are never rotated.
        return startVideoMessageDownload(metaData, imageName, imagePath, videoName, videoPath, ThingCameraConstants.Rotation.Rotation_0.value(),
                videoRecordCallBack, downloadProgressCallBack, mergedVideoCallBack);
    }

    @Override
    public int startRecordLocalMp4(String filePath, String fileName, OperationDelegateCallBack callBack) {
        L.i("ThingCloudVideoPlayer", "startRecordLocalMp4 ... ");
        if (!isCameraReady()) {
            L.e("ThingCloudVideoPlayer", "createCloudDevice failed");

            if (callBack != null) {
                callBack.onFailure(0, 0, 0xFFFFFAB0);
            }
            return -1;
        }

        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName)) {
            L.e("ThingCloudVideoPlayer", "record failed : folderPath or fileName is null");

            if (callBack != null) {
                callBack.onFailure(0, 0, 0xFFFFFAE2);
            }
            return -1;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                L.e("ThingCloudVideoPlayer", "recordPath create the directory fail, videoPath is " + filePath);
                if (callBack != null) {
                    callBack.onFailure(0, 0, 0xFFFFFACE);
                }
                return 0xFFFFFACE;
            }
        }

        // Normalisation example: filePath "/data/rec" and fileName "clip" become "/data/rec/" and
        // "clip.mp4", with imageName "clip.jpg". Because replace affects every occurrence,
        // "a.mp4.mp4" would give the image name "a.jpg.jpg".
        if (!fileName.endsWith(".mp4")) {
            fileName += ".mp4";
        }
        if (!filePath.endsWith("/")) {
            filePath += "/";
        }

        String imageName = fileName.replace(".mp4", ".jpg");

        // Recording always uses Rotation_0; the thumbnail image name comes from the replace above.
        int ret = this.camera.startRecordLocalMp4(filePath, fileName, imageName, ThingCameraConstants.Rotation.Rotation_0.value());
        if (ret >= 0) {
            L.i("ThingCloudVideoPlayer", "startRecordLocalMp4 success");
            this.recording = true;
            // On success the recording flag is set and both output paths are remembered; the image
            // path goes to onSuccess now, and the video path is returned later by
            // stopRecordLocalMp4.
            this.localImagePath = ResultMapper.concatTwo(filePath, imageName);
            this.localVideoPath = ResultMapper.concatTwo(filePath, fileName);
            if (callBack != null) {
                callBack.onSuccess(0, 0, this.localImagePath);
            }
        } else {
            ResultLogger.log("startRecordLocalMp4 failure ", ret, "ThingCloudVideoPlayer");
            if (callBack != null) {
                callBack.onFailure(0, 0, ret);
            }
        }
        return ret;
    }

    @Override
    public int stopRecordLocalMp4(OperationDelegateCallBack callBack) {
        L.i("ThingCloudVideoPlayer", "stopRecordLocalMp4 ... ");
        if (!isCameraReady()) {
            L.e("ThingCloudVideoPlayer", "createCloudDevice failed");

            if (callBack != null) {
                callBack.onFailure(0, 0, 0xFFFFFAB0);
            }
            return -1;
        }

        // The flag and image path below are cleared whether or not the stop succeeded.
        // localVideoPath is not cleared here, so it still holds the last started recording's path.
        int ret = this.camera.stopRecordLocalMp4();
        if (ret >= 0) {
            L.i("ThingCloudVideoPlayer", "stopRecordLocalMp4 success");

            if (callBack != null) {
                callBack.onSuccess(0, 0, this.localVideoPath);
            }
        } else {
            ResultLogger.log("stopRecordLocalMp4 failure ", ret, "ThingCloudVideoPlayer");

            if (callBack != null) {
                callBack.onFailure(0, 0, ret);
            }
        }
        this.recording = false;
        this.localImagePath = null;
        return ret;
    }

    @Override
    public int snapshot(String path, OperationDelegateCallBack callBack) {
        IPCSnapshotConfig config = new IPCSnapshotConfig();
        config.setDictionary(path);
        config.setRotateMode(ThingCameraConstants.Rotation.Rotation_0.value());
        config.setSaveToAlbum(true);

        return snapshotWithConfig(config, callBack);
    }

    @Override
    public int snapshotWithConfig(IPCSnapshotConfig config, OperationDelegateCallBack callBack) {
        L.i("ThingCloudVideoPlayer", this.devId + " snapshot ");

        if (!isCameraReady()) {
            L.e("ThingCloudVideoPlayer", "snapshot failed");

            if (callBack != null) {
                callBack.onFailure(0, 0, 0xFFFFFAB0);
            }
            return -1;
        }

        String absoluteFilePath = config.getDictionary();
        String fileName = config.getFileName();
        if (TextUtils.isEmpty(absoluteFilePath) || TextUtils.isEmpty(fileName)) {
            L.e("ThingCloudVideoPlayer", "snapshot failed : absoluteFilePath or fileName is null");

            if (callBack != null) {
                callBack.onFailure(0, 0, 0xFFFFFAE2);
            }
            return -1;
        }

        File folder = new File(absoluteFilePath);
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                L.e("ThingCloudVideoPlayer", "recordSnapshotPath create the directory fail, absoluteFilePath is " + absoluteFilePath);

                if (callBack != null) {
                    callBack.onFailure(0, 0, 0xFFFFFACE);
                }
                return -1;
            }
        }

        // A missing trailing slash is added before joining; for example, folder "/data/snap" and
        // name "a.jpg" give "/data/snap/a.jpg".
        if (!absoluteFilePath.endsWith("/")) {
            absoluteFilePath = absoluteFilePath + "/";
        }

        String imagePath = absoluteFilePath + fileName;
        int degrees = config.getRotateMode();
        // The raw rotate mode is kept in degrees because the fallback below tests the integer, not
        // the enum.
        ThingCameraConstants.Rotation enumVal = ThingCameraConstants.Rotation.intToEnum(degrees);
        int ret = this.camera.snapshot(imagePath, enumVal);
        if (ret < 0) {
            // native rotation failed: fall back to rotating the saved image
            if (degrees > 0 && degrees <= 3) {
                ret = RotatedSnapshot.rotate(degrees, imagePath);
            }
        }

        ResultLogger.log("snapshot ", ret, "ThingCloudVideoPlayer");
        if (ret >= 0) {
            if (config.isSaveToAlbum()) {
                MediaScannerUtils mediaScannerUtils = new MediaScannerUtils(MiddlewareUtils.getContext());
                // When the image is saved to the album, the path from notifyAlbum replaces
                // imagePath, so the callback receives that returned path rather than the one built
                // above.
                imagePath = mediaScannerUtils.notifyAlbum(imagePath, "image/jpeg");
            }

            if (callBack != null) {
                callBack.onSuccess(0, 0, imagePath);
            }
            return ret;
        } else if (callBack != null) {
            callBack.onFailure(0, 0, ret);
        }
        return ret;
    }

    /**
     * registorOnP2PCameraListener and registerP2PCameraListener write the same field, so whichever
     * runs last wins, and removeOnDelegateP2PCameraListener clears a listener set by either.
     */
    @Override
    public void registorOnP2PCameraListener(OnP2PCameraListener p2pCameraListener) {
        this.p2pCameraListener = p2pCameraListener;
    }

    @Override
    public void removeOnDelegateP2PCameraListener() {
        this.p2pCameraListener = null;
    }

    @Override
    public void registerP2PCameraListener(AbsP2pCameraListener p2pCameraListener) {
        this.p2pCameraListener = p2pCameraListener;
    }

    @Override
    public void onSessionStatusChanged(int userSession, int errorCode) {

    }

    @Override
    public void onVideoFrameRecved(int userSession, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, ThingCameraVideoFrame frame) {
        // Frames are dropped entirely while no frame listener is registered, even if a P2P
        // listener is set. Null frames are ignored.
        if (this.iotcListener != null && frame != null) {
            if (this.videoFrameInfo == null) {
                this.videoFrameInfo = new ThingVideoFrameInfo();
            }

            this.videoFrameInfo.setWidth(frame.getWidth());
            this.videoFrameInfo.setHeight(frame.getHeight());
            this.videoFrameInfo.setFrameRate(frame.getFrameRate());
            this.videoFrameInfo.setIsKeyFrame(frame.getIsKeyFrame());
            this.videoFrameInfo.setSeiInfo(frame.getSeiInfo());
            this.videoFrameInfo.setCodecId(frame.getCodecId());
            this.videoFrameInfo.setDuration(frame.getDuration());
            this.videoFrameInfo.setProgress(frame.getProgress());
            this.videoFrameInfo.setTimeStamp(frame.getTimeStamp());

            BuilderLogger.log(new StringBuilder().append(this.devId).append(" :nRotationSei::: "), frame.nRotationSei,
                    "ThingCloudVideoPlayer");
            this.videoFrameInfo.setnRotationSei(frame.nRotationSei);
            // Both listeners receive the same Y, U and V buffers; the P2P listener gets individual
            // values read back from the shared frame-info object rather than the object itself.
            this.iotcListener.receiveFrameYUVData(userSession, yBuffer, uBuffer, vBuffer, this.videoFrameInfo, this);
            if (this.p2pCameraListener != null) {
                this.p2pCameraListener.onReceiveFrameYUVData(userSession, yBuffer, uBuffer, vBuffer, videoFrameInfo.getWidth(), videoFrameInfo.getHeight(), videoFrameInfo.getFrameRate(),
                        videoFrameInfo.getIsKeyFrame(), videoFrameInfo.getTimeStamp(), videoFrameInfo.getProgress(), videoFrameInfo.getDuration(), this);
            }
        }
    }

    @Override
    public void onAudioRecordReceived(ByteBuffer byteBuffer, int sampleRate, int channel) {

    }

    @Override
    public void onAudioFrameRecved(int userSession, ByteBuffer buffer, ThingCameraAudioFrame frame) {
        // The first audio frame after construction is discarded; nothing in this class resets the
        // flag, so later frames are all processed.
        if (!skipFirstAudioFrame) {
            this.skipFirstAudioFrame = true;
        } else if (buffer != null) {
            // The copy takes capacity bytes starting at the buffer's current position, so it
            // assumes the position is 0 and the limit equals the capacity; otherwise get throws
            // BufferUnderflowException.
            int len = buffer.capacity();
            byte[] audioData = new byte[len];
            buffer.get(audioData, 0, len);
            if (this.p2pCameraListener != null && frame != null) {
                // Only the frame's metadata is forwarded; the P2P listener is called only when a
                // frame object is present.
                this.p2pCameraListener.onReceiveAudioBufferData(frame.getSampleRate(), frame.getChannelNum(), frame.getBitWidth(), frame.getTimeStamp(),
                        frame.getProgress(), frame.getDuration());
            }
        }
    }
}
