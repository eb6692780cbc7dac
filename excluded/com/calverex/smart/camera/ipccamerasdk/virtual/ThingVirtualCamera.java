/*
 * Stands in for a networked camera by playing one video message, taken from a URL and encryption
 * key, through a single underlying camera object that stands in for a live device. Creation runs
 * on a per-instance executor, builds that object, stores it in the CameraRegistry record and
 * reports success or failure to the caller. Connection, clarity, talk and record-query calls
 * answer at once with fixed values instead of talking to a device. Preview and playback both call
 * playVideoMessage with the stored URL and key, and preview restarts itself each time playback
 * finishes. Many album, proxy, channel and NVR calls do nothing but call L.i and never invoke
 * their callbacks.
 */
package com.calverex.smart.camera.ipccamerasdk.virtual;

import app.mapper.ResultMapper;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.media3.common.t;

import com.calverex.smart.android.camera.sdk.ThingIPCSdk;
import com.calverex.smart.camera.ThingCamera;
import com.calverex.smart.camera.api.ThingCameraConstants;
import com.calverex.smart.camera.callback.ThingBaseCallback;
import com.calverex.smart.camera.callback.ThingFinishableCallback;
import com.calverex.smart.camera.callback.ThingProgressiveCallback;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.FileDownLoadProgressCallBack;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.FileDownloadFinishCallBack;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.ProgressCallBack;
import com.calverex.smart.camera.chaos.middleware.StateServiceUtil;
import com.calverex.smart.camera.ipccamerasdk.IPCThingP2PCamera;
import com.calverex.smart.camera.ipccamerasdk.bean.ConfigCameraBean;
import com.calverex.smart.camera.ipccamerasdk.bean.PlayBackDownloadParam;
import com.calverex.smart.camera.ipccamerasdk.http.IHttpProxy;
import com.calverex.smart.camera.ipccamerasdk.p2p.ICameraP2P;
import com.calverex.smart.camera.middleware.CameraListenerAdapter;
import com.calverex.smart.camera.middleware.CameraRecord;
import com.calverex.smart.camera.middleware.ValueLogger;
import com.calverex.smart.camera.middleware.FinishableCallbackWrapper;
import com.calverex.smart.camera.middleware.ProgressiveCallbackWrapper;
import com.calverex.smart.camera.middleware.CodeLogger;
import com.calverex.smart.camera.middleware.CameraRegistry;
import com.calverex.smart.camera.middleware.weakref.WeakThingBaseCallback;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.camera.utils.chaos.thread.UPThreadPoolManager;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executor;

/**
 * Subclass of IPCThingP2PCamera that replaces device traffic with local playback of one video
 * message; most methods need createDevice to have run first, because they check isCameraCreated
 * before touching thingCamera.
 */
@Keep
public class ThingVirtualCamera extends IPCThingP2PCamera {

    /**
     * Threshold for every asynchronous result in this class: an errCode at or above 0 is treated
     * as success. It is also passed as the second argument of most callback calls.
     */
    public final static int DEFAULT_STATUS_CODE = 0;

    private static final String TAG = "ThingVirtualCamera";

    /**
     * Fixed id handed to ThingCamera.createCamera and written into the registry record, separate
     * from mDevID, which comes from the caller.
     */
    private final String mDid = "thing-ipc-virtual-device";

    /**
     * Empty until createDevice(ConfigCameraBean) copies it from the bean; startPreview and
     * startPlayBack refuse to run while this or encryptKey is empty.
     */
    private String videoUrl = "";
    private String encryptKey = "";
    private Executor mExecutor;
    /**
     * Holds the last bean passed to createDevice, including null, since it is assigned before the
     * null check.
     */
    protected ConfigCameraBean mBean;


    /**
     * Older entry point that takes the device id from the first vararg, so an empty array throws
     * ArrayIndexOutOfBoundsException. It does not set videoUrl or encryptKey, so preview will fail
     * after this path unless they are set elsewhere.
     */
    @Override
    @Deprecated
    public void createDevice(final OperationDelegateCallBack callBack, int i, final String... strings) {
        mDevID = strings[0];
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                createDeviceInternal(callBack);
            }
        });
    }

    /**
     * Copies URL, key and device id from the bean on the calling thread, then builds the camera on
     * the executor. A null bean returns early without ever calling callBack.
     */
    @Override
    public void createDevice(final OperationDelegateCallBack callBack, ConfigCameraBean bean) {
        mBean = bean;
        if (bean == null){
            L.e(TAG,"createDevice configCameraBean is null.");
            return;
        }
        videoUrl = bean.getVirtualCameraUrl();
        encryptKey = bean.getVirtualCameraEncryptKey();
        mDevID = bean.getDevId();
        // mPid keeps its earlier value when the home data has no device bean for this id.
        DeviceBean deviceBean = ThingIPCSdk.getHomeProxy().getDataInstance().getDeviceBean(mDevID);
        if (null != deviceBean) {
            mPid = deviceBean.getProductId();
        }
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor, so callers must wait for callBack before calling methods
                // that check isCameraCreated.
                thingCamera = ThingCamera.createCamera(mDid, ThingCameraConstants.P2PType.P2P_TYPE_THING, mPid, new CameraListenerAdapter(ThingVirtualCamera.this));
                L.i(TAG, "createDevice ret = " + String.valueOf(thingCamera));
                // Binds the new camera and its fixed did to this instance's registry record,
                // replacing any camera stored there before.
                CameraRecord record = CameraRegistry.getInstance().getRecord(ThingVirtualCamera.this);
                record.did = mDid;
                record.camera = thingCamera;
                if (callBack != null) {
                    if (thingCamera != null) {
                        callBack.onSuccess(DEFAULT_STATUS_CODE, DEFAULT_STATUS_CODE, "");
                    } else {
                        // A null camera from createCamera is reported as a failure with error -1.
                        callBack.onFailure(DEFAULT_STATUS_CODE, DEFAULT_STATUS_CODE, -1);
                    }
                }
            }
        });
    }

    /**
     * Same steps as the executor task in createDevice(ConfigCameraBean), minus the bean fields;
     * the deprecated createDevice calls it from its own executor task.
     */
    private void createDeviceInternal(OperationDelegateCallBack callBack) {
        DeviceBean deviceBean = ThingIPCSdk.getHomeProxy().getDataInstance().getDeviceBean(mDevID);
        if (null != deviceBean) {
            mPid = deviceBean.getProductId();
        }
        thingCamera = ThingCamera.createCamera(mDid, ThingCameraConstants.P2PType.P2P_TYPE_THING, mPid, new CameraListenerAdapter(this));
        L.i(TAG, "createDevice ret = " + thingCamera);
        CameraRecord record = CameraRegistry.getInstance().getRecord(this);
        record.did = mDid;
        record.camera = thingCamera;
        if (callBack != null) {
            if (thingCamera != null) {
                callBack.onSuccess(DEFAULT_STATUS_CODE, DEFAULT_STATUS_CODE, "");
            } else {
                callBack.onFailure(DEFAULT_STATUS_CODE, DEFAULT_STATUS_CODE, -1);
            }
        }
    }

    /**
     * Created on the first call and reused after that, so every task from this instance goes to
     * the same executor.
     */
    @Override
    public Executor getExecutor() {
        if (mExecutor == null) {
            mExecutor = UPThreadPoolManager.createIPCSDKExecutor(this);
        }
        return mExecutor;
    }

    /**
     * Destroys the underlying camera and resets sessionId to -1; the code is -1 when no camera was
     * ever created.
     */
    @Override
    public void deAllModules() {
        int errorCode = thingCamera != null ? thingCamera.destroy() : -1;
        L.e(TAG, " onDestroy:" + errorCode);
        sessionId = -1;
    }

    /**
     * Connects nothing: it sets the fixed session id 1111 and reports success at once, so later
     * callbacks carry that id until disconnect or deAllModules resets it.
     */
    @Override
    public void connect(OperationDelegateCallBack callBack) {
        L.i(TAG, "connect success ... ");
        sessionId = 1111;
        if (callBack != null) {
            callBack.onSuccess(sessionId ,0 , "connect success");
        }
    }

    @Override
    @Deprecated
    public void connect(OperationDelegateCallBack callBack, String... args) {
        connect(callBack);
    }

    /**
     * The callback runs before sessionId is reset to -1.
     */
    @Override
    public void disconnect(OperationDelegateCallBack callBack) {
        L.i(TAG, "disconnect ... ");
        if (callBack != null) {
            callBack.onSuccess(0, 0, "success");
        }
        sessionId = -1;
    }

    @Override
    public void setVideoClarity(int videoClarity, OperationDelegateCallBack callBack) {
        L.i(TAG, "setVideoClarity ...");
        if (callBack != null) {
            callBack.onSuccess(sessionId, 0, String.valueOf(videoClarity));
        }
    }

    /**
     * Always reports the constant 4 as a string, whatever setVideoClarity was given.
     */
    @Override
    public void getVideoClarity(OperationDelegateCallBack callBack) {
        L.i(TAG, "getVideoClarity ...");
        if (callBack != null) {
            callBack.onSuccess(sessionId, 0, String.valueOf(4));
        }
    }

    /**
     * Does nothing, and never calls callBack, when no camera has been created. The playmode
     * argument is not read.
     */
    @Override
    public void setMute(ICameraP2P.PLAYMODE playmode, final int muteValue, final OperationDelegateCallBack callBack) {
        if (isCameraCreated("setMute"))
            thingCamera.setMute(muteValue, new WeakThingBaseCallback(this, new ThingBaseCallback() {
                @Override
                public void onResponse(String data, int errCode) {
                    // On success the new value is stored in muteState and audio is opened for 0 or
                    // closed for any other value, before the caller is told.
                    if (errCode >= DEFAULT_STATUS_CODE) {
                        muteState = muteValue;
                        ValueLogger.logBuilder(new StringBuilder("setMuteValue success ==="), muteValue, TAG);
                        if (muteValue == 0) {
                            audioOpen();
                        } else {
                            audioClose();
                        }

                        if (callBack != null) {
                            callBack.onSuccess(sessionId, 0, String.valueOf(muteValue));
                        }

                        // Both branches upload a camera log under "mute": code 0 on success, the
                        // camera's errCode on failure.
                        StateServiceUtil.uploadCameraLog(0, "mute");
                        return;
                    }

                    CodeLogger.log("setMuteValue onFailure ", errCode, TAG);
                    if (callBack != null) {
                        callBack.onFailure(sessionId, 0, errCode);
                    }
                    StateServiceUtil.uploadCameraLog(errCode, "mute");
                }
            }));
    }

    @Override
    public void setAudioEffect(int mode) {
        L.i(TAG, "sendAudioTalkData not support" + mDid);
    }

    @Override
    public void sendAudioTalkData(byte[] pcm, int length) {
        L.i(TAG, "sendAudioTalkData " + mDid);
    }

    /**
     * Reports success at once and sets mIsTalking; no audio path is opened.
     */
    @Override
    public void startAudioTalk(OperationDelegateCallBack callBack) {
        L.i(TAG, "startAudioTalk start");
        if (callBack != null) {
            callBack.onSuccess(sessionId, 0, "");
        }
        mIsTalking = true;
    }

    /**
     * Clears mIsTalking after a success callback, but the return value is -1 in every case.
     */
    @Override
    public int stopAudioTalk(OperationDelegateCallBack callBack) {
        L.i(TAG, "stopAudioTalk onSuccess");
        if (callBack != null) {
            callBack.onSuccess(sessionId, 0, "");
        }
        mIsTalking = false;
        return -1;
    }

    @Override
    public void switchChannel(int channelId, OperationDelegateCallBack callBack) {
        L.i(TAG, "virtual not support switchChannel");
    }

    @Override
    public void setPlayBackSpeed(int speed, OperationDelegateCallBack callBack) {
        L.i(TAG, "setPlayBackSpeed virtual...");
        if (callBack != null) {
            callBack.onSuccess(sessionId, 0, speed + "");
        }
    }

    /**
     * param must not be null, since its fields are read straight after the created check.
     * Downloads the stored video message into param.folderPath under param.fileName.
     */
    @Override
    public void startPlayBackDownload(PlayBackDownloadParam param) {
        if (!isCameraCreated("startPlayBackDownload")) {
            return;
        }
        L.i(TAG, "startVideoMessageDownload path:" + param.folderPath + "_" + param.fileName);
        File folder = new File(param.folderPath);
        // A folder that cannot be created is only passed to L.e; the download is still attempted.
        if (!folder.exists() && !folder.mkdirs()) {
            L.e(TAG, "startVideoMessageDownload create folder fail, folderPath: " + param.folderPath);
        }
        // Results go to three separate callbacks on param: onResponse to callBack, onFinished to
        // finishCallBack and onProgress to progressCallBack. Any of them may be null.
        int ret = thingCamera.startVideoMessageDownload(videoUrl, encryptKey, param.folderPath, param.fileName, null, ThingCameraConstants.Rotation.Rotation_0, new ProgressiveCallbackWrapper(this, new ThingProgressiveCallback() {
            @Override
            public void onResponse(String data, int errCode) {
                if (errCode >= DEFAULT_STATUS_CODE) {
                    if (param.callBack != null) {
                        param.callBack.onSuccess(sessionId, DEFAULT_STATUS_CODE, data);
                    }
                } else {
                    if (param.callBack != null) {
                        param.callBack.onFailure(sessionId, DEFAULT_STATUS_CODE, errCode);
                    }
                }
            }

            @Override
            public void onFinished(String data, int errCode) {
                if (param.finishCallBack != null) {
                    if (errCode >= DEFAULT_STATUS_CODE) {
                        // The path is plain concatenation, so folderPath must end with a
                        // separator: "/a/b/" plus "c.mp4" gives "/a/b/c.mp4", while "/a/b" would
                        // give "/a/bc.mp4".
                        param.finishCallBack.onSuccess(sessionId, DEFAULT_STATUS_CODE, param.folderPath + param.fileName);
                    } else {
                        param.finishCallBack.onFailure(sessionId, DEFAULT_STATUS_CODE, errCode);
                    }
                }
            }

            @Override
            public void onProgress(int progress, int total) {
                if (param.progressCallBack != null) {
                    // Only progress is forwarded; total is dropped, and the fourth argument is
                    // this anonymous callback itself.
                    param.progressCallBack.onProgress(sessionId, DEFAULT_STATUS_CODE, progress, this);
                }
            }
        }));
        CodeLogger.log("startPlayBackDownload ret...", ret, TAG);
        // A nonzero synchronous return is reported to param.callBack on top of any asynchronous
        // response, so that callback may be called more than once.
        if (0 != ret) {
            if (param.callBack != null) {
                param.callBack.onFailure(sessionId, DEFAULT_STATUS_CODE, ret);
            }
        }
    }


    /**
     * Cancels through cancelVideoMessageDownload; as with the start call, a nonzero return also
     * triggers onFailure next to the asynchronous result.
     */
    @Override
    public void stopPlayBackDownload(OperationDelegateCallBack callBack) {
        if (!isCameraCreated("stopPlayBackDownload")) {
            return;
        }
        int ret = thingCamera.cancelVideoMessageDownload(new ThingBaseCallback() {
            @Override
            public void onResponse(String data, int errCode) {
                if (errCode >= DEFAULT_STATUS_CODE) {
                    L.i(TAG, "SD Card DownLoad Stop succeeded");
                    if (null != callBack) {
                        callBack.onSuccess(sessionId, DEFAULT_STATUS_CODE, data);
                    }
                } else {
                    L.i(TAG, "SD Card DownLoad Stop failed");
                    if (null != callBack) {
                        callBack.onFailure(sessionId, DEFAULT_STATUS_CODE, errCode);
                    }
                }
            }
        });
        CodeLogger.log("stopPlayBackDownload ret...", ret, TAG);
        if (0 != ret) {
            if (null != callBack) {
                callBack.onFailure(sessionId, DEFAULT_STATUS_CODE, ret);
            }
        }
    }

    /**
     * Pausing is not available here: callBack always gets onFailure with -1111.
     */
    @Override
    public void pausePlayBackDownload(OperationDelegateCallBack callBack) {
        L.i(TAG, "pausePlayBackDownload ret...");
        if (null != callBack) {
            callBack.onFailure(sessionId, 0, -1111);
        }
    }

    @Override
    public void resumePlayBackDownload(OperationDelegateCallBack callBack) {
        L.i(TAG, "resumePlayBackDownload ...");
        if (callBack != null) {
            callBack.onFailure(sessionId, 0, -1111);
        }
    }

    /**
     * Plays the stored video message. The time arguments are passed to nothing below. Without a
     * camera, URL or key it returns without calling either callback.
     */
    @Override
    public void startPlayBack(final int startTime, final int endTime, final int playTime, final OperationDelegateCallBack onSuccess, final OperationDelegateCallBack onError) {
        if (!isCameraCreated("startPlayBack")) {
            return;
        }
        L.i(TAG, "startPlayBack ...");
        if (TextUtils.isEmpty(videoUrl) || TextUtils.isEmpty(encryptKey)) {
            L.i(TAG, "playUrl or encryptKey is null");
            return;
        }

        int startPlayBackRet = thingCamera.playVideoMessage(videoUrl, 0, encryptKey, new FinishableCallbackWrapper(this, new ThingFinishableCallback() {

            // onSuccess gets both the success and the failure of the first response, so it must
            // handle onFailure too.
            @Override
            public void onResponse(String data, int errCode) {
                if (errCode >= DEFAULT_STATUS_CODE) {
                    L.i(TAG, "startPlayBack success ");

                    if (null != onSuccess) {
                        onSuccess.onSuccess(sessionId, DEFAULT_STATUS_CODE, data);
                    }
                } else {
                    CodeLogger.log("startPlayBack onFailure ", errCode, TAG);
                    if (null != onSuccess) {
                        onSuccess.onFailure(sessionId, DEFAULT_STATUS_CODE, errCode);
                    }
                }
            }

            // onError gets the end-of-playback result: onSuccess with videoUrl when errCode is at
            // least 0, otherwise onFailure with 0 in place of sessionId.
            @Override
            public void onFinished(String data, int errCode) {
                CodeLogger.log("finishPlayBack onFinished ", errCode, TAG);

                if (onError != null) {
                    if (errCode >= DEFAULT_STATUS_CODE) {
                        onError.onSuccess(sessionId, DEFAULT_STATUS_CODE, videoUrl);
                    } else {
                        onError.onFailure(0, DEFAULT_STATUS_CODE, errCode);
                    }
                }
            }
        })
        );
        CodeLogger.log("startPlayBack ret =", startPlayBackRet, TAG);
    }

    /**
     * Stops playback through stopVideoMessage; callBack is not invoked and the return value is
     * dropped.
     */
    @Override
    public void stopPlayBack(OperationDelegateCallBack callBack) {
        if (!isCameraCreated("stopPlayBack")) {
            return;
        }
        thingCamera.stopVideoMessage();
    }

    /**
     * A return of exactly 0 counts as success here, unlike the asynchronous callbacks, which
     * accept anything at or above 0.
     */
    @Override
    public void pausePlayBack(OperationDelegateCallBack callBack) {
        if (!isCameraCreated("pausePlayBack")) {
            return;
        }
        L.i(TAG, "pausePlayBack ...");
        int err = thingCamera.pauseVideoMessage();
        L.e(TAG, "pauseVideo:" + err);
        if (callBack != null) {
            if (err == 0) {
                callBack.onSuccess(sessionId, 0, "SUCCESS");
            } else {
                callBack.onFailure(sessionId, 0, err);
            }
        }
    }

    @Override
    public void resumePlayBack(OperationDelegateCallBack callBack) {
        if (!isCameraCreated("resumePlayBack")) {
            return;
        }
        L.i(TAG, "resumePlayBack ...");
        int err = thingCamera.resumeVideoMessage();
        L.e(TAG, "resumeVideo:" + err);
        if (callBack != null) {
            if (err == 0) {
                callBack.onSuccess(sessionId, 0, "SUCCESS");
            } else {
                callBack.onFailure(sessionId, 0, err);
            }
        }
    }

    @Override
    public void queryRecordTimeSliceByDay(int year, int month, int day, OperationDelegateCallBack callBack) {
        this.queryRecordTimeSliceByDay(year, month, day, 0, callBack);
    }

    /**
     * Builds a year-month-day key into mDayKey and answers with one fixed record slice. For month
     * 11 and day 15 it appends "11" then "15" to the year digits. Months and days below 10 go
     * through t.appendNumber with "0" instead. Nothing happens, and mDayKey is unchanged, when
     * callBack is null.
     */
    @Override
    public void queryRecordTimeSliceByDay(int year, int month, int day, int skipOffsetSeconds, OperationDelegateCallBack callBack) {
        if (callBack != null) {
            String dataStr = String.valueOf(year);
            if (month < 10) {
                dataStr = t.appendNumber(month, dataStr, "0");
            } else {
                dataStr += String.valueOf(month);
            }

            if (day < 10) {
                dataStr = t.appendNumber(day, dataStr, "0");
            } else {
                dataStr += String.valueOf(day);
            }
            mDayKey = dataStr;

            String data = "{\"count\":1,\"items\":[{\"type\":0,\"startTime\":0,\"endTime\":0}]}";
            // Any positive offset gets an empty string instead of the one-item JSON list.
            if (skipOffsetSeconds > 0) {
                data = "";
            }

            callBack.onSuccess(sessionId, 0, data);
        }
    }

    /**
     * Reports only the current day, and only when asked for the current month; any other year or
     * month never calls callBack.
     */
    @Override
    public void queryRecordDaysByMonth(int year, int month, OperationDelegateCallBack callBack) {
        if (callBack != null) {
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTime(new Date());
            int nowYear = mCalendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added to compare with the caller's month;
            // January gives 0 and becomes 1.
            int nowMonth = mCalendar.get(Calendar.MONTH) + 1;

            if (year == nowYear && month == nowMonth) {
                int nowDay = mCalendar.get(Calendar.DATE);
                // Builds the result from the current day of month and the two fixed JSON pieces
                // around it.
                String data = ResultMapper.concatIntBetween(nowDay, "{\"DataDays\":[\"", "\"]}");
                callBack.onSuccess(sessionId, 0, data);
            }
        }
    }

    /**
     * Unlike startPlayBack, a missing URL or key is reported to callBack as failure -1111 before
     * the camera check. clarityMode is not passed on.
     */
    @Override
    public void startPreview(int clarityMode, final OperationDelegateCallBack callBack) {
        L.i(TAG, "startPreview ...");
        if (TextUtils.isEmpty(videoUrl) || TextUtils.isEmpty(encryptKey)) {
            L.i(TAG, "playUrl or encryptKey is null");
            if (callBack != null) {
                callBack.onFailure(sessionId, 0, -1111);
            }
            return;
        }

        if (isCameraCreated("startPreview")) {
            // The caller's thread name is captured now so that loopPlay can name its restart
            // thread the same.
            final String threadName = Thread.currentThread().getName();
            int startPreviewRet = thingCamera.playVideoMessage(videoUrl, 0, encryptKey,
                    new FinishableCallbackWrapper(this, new ThingFinishableCallback() {

                        @Override
                        public void onResponse(String data, int errCode) {
                            if (errCode >= DEFAULT_STATUS_CODE) {
                                L.i(TAG, "startPreview success ");
                                if (null != callBack) {
                                    callBack.onSuccess(sessionId, 0, data);
                                }
                            } else {
                                CodeLogger.log("startPreview onFailure ", errCode, TAG);
                                if (null != callBack) {
                                    callBack.onFailure(sessionId, 0, errCode);
                                }
                            }
                        }

                        // Each time playback finishes, loopPlay starts the preview again, so the
                        // message plays in a loop until something stops it.
                        @Override
                        public void onFinished(String data, int errCode) {
                            L.i(TAG, "finishPreview success ");
                            loopPlay(threadName);
                        }
                    }));

            CodeLogger.log("startPreview ret = ", startPreviewRet, TAG);
        }
    }

    /**
     * Delegates with the HD clarity value, which the full overload does not read.
     */
    @Override
    public void startPreview(OperationDelegateCallBack callBack) {
        startPreview(ThingCameraConstants.VideoClarityMode.THING_CLARITY_HD.value(), callBack);
    }

    /**
     * If recording, stops the local MP4 without a callback and then sets mIsRecording back to
     * true. After that it starts a fresh thread, named after the original caller's thread, that
     * calls startPreview(null), so later rounds report to no callback.
     */
    private void loopPlay(final String threadName) {
        if (isRecording()) {
            stopRecordLocalMp4(null);
            mIsRecording = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                startPreview(null);
            }
        }, threadName).start();
    }

    /**
     * Returns the stopVideoMessage result, or -1 when no camera exists; in that case callBack is
     * not invoked.
     */
    @Override
    public int stopPreview(OperationDelegateCallBack callBack) {
        if (!isCameraCreated("stopPreview")) {
            return -1;
        }

        L.i(TAG, "stopPreview ...");
        int err = thingCamera.stopVideoMessage();
        CodeLogger.log("stopVideo:", err, TAG);
        if (callBack != null) {
            if (err == 0) {
                callBack.onSuccess(sessionId, 0, "SUCCESS");
            } else {
                callBack.onFailure(sessionId, 0, err);
            }
        }
        return err;
    }

    /**
     * Album, NVR, proxy and channel methods from here on only call L.i; none of them invokes any
     * callback it is given.
     */
    @Override
    public void queryAlbumFileIndex(String albumName, OperationDelegateCallBack callBack) {
        L.i(TAG, "virtual not support queryAlbumFileIndex");
    }

    @Override
    public void startPlayAlbumFile(int index, String albumName, String fileName, boolean isSupport3Gpp, OperationDelegateCallBack callBack, OperationDelegateCallBack finishCallBack) {
        L.i(TAG, "virtual not support startPlayAlbumFile");
    }

    @Override
    public void resumePlayAlbumFile(OperationDelegateCallBack callBack) {
        L.i(TAG, "virtual not support resumePlayAlbumFile");
    }

    @Override
    public void pausePlayAlbumFile(OperationDelegateCallBack callBack) {
        L.i(TAG, "virtual not support pausePlayAlbumFile");
    }

    @Override
    public void stopPlayAlbumFile(OperationDelegateCallBack callBack) {
        L.i(TAG, "virtual not support stopPlayAlbumFile");
    }

    @Override
    public void startDownloadAlbumFile(String albumName, String path, String name, boolean isSupport3Gpp, OperationDelegateCallBack callBack, ProgressCallBack resultCallBack, FileDownLoadProgressCallBack progressCallBack, FileDownloadFinishCallBack finishCallBack) {
        L.i(TAG, "virtual not support startDownloadAlbumFile");
    }

    @Override
    public void cancelDownloadAlbumFile(OperationDelegateCallBack callBack) {
        L.i(TAG, "virtual not support cancelDownloadAlbumFile");
    }

    @Override
    public void deleteAlbumFile(String albumName, String fileName, OperationDelegateCallBack successCallBack, OperationDelegateCallBack faildCallBack) {
        L.i(TAG, "virtual not support deleteAlbumFile");
    }

    @Override
    public void setHttpProxy(IHttpProxy httpProxy) {
        L.i(TAG, "virtual not support setHttpProxy");
    }

    /**
     * Always answers with an empty string as data, whatever day or offset is asked for.
     */
    @Override
    public void queryEventRecordTimeSliceByDay(int year, int month, int day, int secondsOffset, OperationDelegateCallBack callBack) {
        if (null != callBack) {
            callBack.onSuccess(sessionId, 0, "");
        }
    }

    /**
     * Deletion is not available: callBack gets onFailure with -1111, and failCallBack is never
     * called.
     */
    @Override
    public void deletePlaybackDataByDay(String key, OperationDelegateCallBack callBack, OperationDelegateCallBack failCallBack) {
        L.i(TAG, "deletePlaybackDataByDay ...");
        if (callBack != null) {
            callBack.onFailure(sessionId, 0, -1111);
        }
    }

    /**
     * Same fixed failure as deletePlaybackDataByDay; the key is not read.
     */
    @Override
    public void deletePlaybackDataByFragments(String key, OperationDelegateCallBack callBack, OperationDelegateCallBack failCallBack) {
        L.i(TAG, "deletePlaybackDataByFragments ...");
        if (callBack != null) {
            callBack.onFailure(sessionId, 0, -1111);
        }
    }

    @Override
    public void linkToNvr(String accessId, String innerIp, int port, int nvrDevConfigValue, String nvrchn, String cpuId, OperationDelegateCallBack callBack) {
        L.i(TAG, "virtual not support linkToNvr");
    }
}
