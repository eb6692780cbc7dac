/*
 * Wraps one native cloud camera for cloud playback, download, local recording, snapshots and mute.
 * Cloud service queries go to a CloudBusiness that is created on first use. createCloudDevice
 * builds the native camera on a pool thread. The methods that use it check first that it exists,
 * and those with a callback report -1360 when it does not. Query results come back through this
 * package's listener classes via runOnMainThread. Video frames arrive through the
 * ThingCameraListener callbacks and are passed on to the registered view and P2P listeners.
 */
package com.calverex.smart.camera.ipccamerasdk.cloud;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.camera.sdk.ThingIPCSdk;
import com.calverex.smart.android.camera.sdk.bean.CloudStatusBean;
import com.calverex.smart.android.camera.sdk.bean.IPCSnapshotConfig;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.camera.ThingCamera;
import com.calverex.smart.camera.api.ThingCameraConstants;
import com.calverex.smart.camera.api.ThingCameraConstants.Rotation;
import com.calverex.smart.camera.api.ThingCameraInterface;
import com.calverex.smart.camera.api.ThingCameraListener;
import com.calverex.smart.camera.base.log.ThingCameraL;
import com.calverex.smart.camera.bean.ThingCameraAudioFrame;
import com.calverex.smart.camera.bean.ThingCameraVideoFrame;
import com.calverex.smart.camera.callback.ThingBaseCallback;
import com.calverex.smart.camera.callback.ThingFinishableCallback;
import com.calverex.smart.camera.camerasdk.bean.ThingAudioFrameInfo;
import com.calverex.smart.camera.camerasdk.bean.ThingVideoFrameInfo;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.AbsP2pCameraListener;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.IRegistorIOTCListener;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OnP2PCameraListener;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationCallBack;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.ProgressCallBack;
import com.calverex.smart.camera.chaos.middleware.MiddlewareUtils;
import com.calverex.smart.camera.ipccamerasdk.bean.CloudFrameInfoBean;
import com.calverex.smart.camera.ipccamerasdk.utils.CameraConstant;
import com.calverex.smart.camera.middleware.AudioRouteManager;
import com.calverex.smart.camera.middleware.CameraDebugLog;
import com.calverex.smart.camera.middleware.CameraDpHelper;
import com.calverex.smart.camera.middleware.CameraInit;
import com.calverex.smart.camera.middleware.DeviceBeanLookup;
import com.calverex.smart.camera.middleware.DrawFrameInfo;
import com.calverex.smart.camera.middleware.EventLogBuilder;
import com.calverex.smart.camera.middleware.LogUtil;
import com.calverex.smart.camera.middleware.ResultCodeLog;
import com.calverex.smart.camera.middleware.RotatedSnapshot;
import com.calverex.smart.camera.middleware.cloud.bean.AIDetectConfigBean;
import com.calverex.smart.camera.middleware.cloud.bean.CloudDayBean;
import com.calverex.smart.camera.middleware.cloud.bean.CloudUrlsBean;
import com.calverex.smart.camera.middleware.cloud.bean.TimePieceBean;
import com.calverex.smart.camera.middleware.cloud.bean.TimeRangeBean;
import com.calverex.smart.camera.utils.MediaScannerUtils;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.camera.utils.chaos.TimeZoneUtils;
import com.calverex.smart.camera.utils.chaos.thread.UPThreadPoolManager;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@Keep
public class ThingCloudCamera implements ThingCameraListener, IThingCloudCamera {

    private static final String TAG = "ThingCloudCamera";
    /**
     * Authorization JSON used by getCloudUrls and by the playback and download overloads that take
     * no auth arguments. Those overloads fail with -2001 while it is empty.
     */
    String mAuthorityJson;
    /**
     * Key passed along with mAuthorityJson to the native playback, download and URL calls. Unlike
     * the JSON, it is not checked for emptiness.
     */
    String mEncryptKey;
    protected String mDevID;
    /**
     * Fixed id given to the native camera when createCloudDevice receives an empty devId.
     */
    private final String mDid = "thing-ipc-cloud";
    /**
     * Product id read from the device bean in createCloudDevice. It keeps its previous value,
     * empty at first, when no bean is found.
     */
    private String mPid = "";
    private boolean mIsRecording;
    private String mThumbPath;
    /**
     * Set by getAudioParams once the native camera exists. Until then each audio frame only
     * triggers that check and is dropped.
     */
    private boolean initAudioParams;
    private ThingVideoFrameInfo videoFrameInfo;
    private DrawFrameInfo drawFrameInfo;
    private ThingAudioFrameInfo audioFrameInfo;
    /**
     * Bound to the Looper of the constructing thread. runOnMainThread posts to it, so tasks reach
     * the main thread only if the object was built there.
     */
    private final Handler mHandler;
    protected IRegistorIOTCListener monitorRegistorIOTCListener;
    /**
     * Last error JSON from a failed play response or finish, returned by getPlayErrorResponse. A
     * later success does not clear it.
     */
    private String mPlayResponseErrorMessage = "";
    private String videoPath;
    protected OnP2PCameraListener mOnP2PCameraListener;
    /**
     * Receives a JSON object holding videoType on every fragment-change event during playback. It
     * is set and cleared by the register and unregister methods.
     */
    private OperationDelegateCallBack mSlicePlayStartCallBack;
    protected int muteState;
    /**
     * Zero until the first frame after playCloudDataWithStartTime resets it. After that it holds
     * the timestamp of the last frame forwarded to mOnP2PCameraListener, which gets no frame whose
     * timestamp repeats the previous one.
     */
    protected long curr = 0;

    /**
     * The native camera is not created here. createCloudDevice must run before any playback,
     * recording or snapshot call.
     */
    public ThingCloudCamera() {
        CameraInit.init();
        this.mHandler = new Handler();
    }

    /**
     * Runs the task inline when already on the main thread and posts it to mHandler otherwise.
     * Tasks still queued when destroy clears the handler never run, so their callbacks are never
     * called.
     */
    final void runOnMainThread(Runnable r) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            r.run();
            return;
        }
        mHandler.post(r);
    }

    private boolean isNvrSubDevice(DeviceBean mDeviceBean) {
        return CameraConstant.isNvrDVRSubDevice(mDeviceBean);
    }

    /**
     * Writes one structured log line for a business area, an operation and a status, tagged with
     * the current device id.
     */
    final void log(String business, String operate, String status) {
        ThingCameraL.i(
                TAG, business, operate, status, "devId_" + mDevID);
    }

    /**
     * Called from the first audio frame. It only flags audio as initialised once the native camera
     * exists, so frames keep being dropped until then.
     */
    private void getAudioParams() {
        if (!checkCameraExit()) {
            L.e(TAG, "createCloudDevice failed");
            return;
        }
        initAudioParams = true;
    }

    private void audioOpen() {
    }

    private void audioClose() {

    }

    /**
     * True once the pool thread in createCloudDevice has assigned the native camera. The field is
     * not reset afterwards, even by deinitCloudCamera.
     */
    private boolean checkCameraExit() {
        return thingCamera != null;
    }

    /**
     * Creates the CloudBusiness on first use and reuses it after that. destroy only calls
     * onDestroy on it and keeps the reference, so later calls get the same instance.
     */
    final CloudBusiness getCameraBusiness() {
        if (mCameraBusiness == null) {
            mCameraBusiness = new CloudBusiness();
        }
        return mCameraBusiness;
    }

    /**
     * Builds the message as data:first:second:third, signs it with HMAC-SHA256 under the UTF-8
     * bytes of the key, and returns the 32-byte digest as 64 lowercase hex characters. A crypto or
     * encoding exception gives an empty string. For data abc with 1, 2 and 3, the signed text is
     * abc:1:2:3.
     */
    private String signByHmacsha256(String key, String data, int first, int second, int third) {
        String message = data + ":" + first + ":" + second + ":" + third;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            byte[] digest = mac.doFinal(message.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // two lowercase hex digits per byte
                builder.append(Integer.toHexString((b & 0xff) | 0x100).substring(1, 3));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String configCloudDataTags(String tagsJson, OperationDelegateCallBack callBack) {
        if (!checkCameraExit()) {
            L.e(TAG, "createCloudDevice failed");
            if (callBack != null) {
                callBack.onFailure(0, 0, -1360);
            }
            return "";
        }
        String result = thingCamera.configCloudDataTagsV2(tagsJson);
        if (!TextUtils.isEmpty(result)) {
            L.i(TAG, "configCloudDataTags onSuccess");
            if (callBack != null) {
                callBack.onSuccess(0, 0, result);
            }
        } else {
            L.i(TAG, "configCloudDataTags onFailure ");
            if (callBack != null) {
                callBack.onFailure(0, 0, -2000);
            }
        }
        return result;
    }

    @Override
    public int configCloudDataTagsV1(String tagsJson, OperationDelegateCallBack callBack) {
        if (!checkCameraExit()) {
            L.e(TAG, "createCloudDevice failed");
            if (callBack != null) {
                callBack.onFailure(0, 0, -1360);
            }
            return -1360;
        }
        int ret = thingCamera.configCloudDataTags(tagsJson);
        if (ret >= 0) {
            L.i(TAG, "configCloudDataTagsV1 onSuccess");
            if (callBack != null) {
                callBack.onSuccess(0, 0, "");
            }
        } else {
            L.i(TAG, "configCloudDataTagsV1 onFailure ");
            if (callBack != null) {
                callBack.onFailure(0, 0, ret);
            }
        }
        return ret;
    }


    @Override
    public void onSessionStatusChanged(int i, int i2) {
        L.i(TAG, "onSessionStatusChanged ... " + i + " sessionStatus: " + i2);
    }

    /**
     * Copies each frame's metadata into one reused ThingVideoFrameInfo, so a listener that keeps
     * the object sees later frames' values. Every frame goes to monitorRegistorIOTCListener, but
     * mOnP2PCameraListener only gets frames whose timestamp differs from the previous one.
     */
    @Override
    public void onVideoFrameRecved(int cameraId, ByteBuffer yuv,
                                   ByteBuffer uBuffer, ByteBuffer vBuffer, ThingCameraVideoFrame thingCameraVideoFrame) {
        if (thingCameraVideoFrame == null) {
            return;
        }

        if (videoFrameInfo == null) {
            videoFrameInfo = new ThingVideoFrameInfo();
        }

        videoFrameInfo.setTimeStamp(thingCameraVideoFrame.getTimeStamp());
        videoFrameInfo.setFrameRate(thingCameraVideoFrame.getFrameRate());
        videoFrameInfo.setIsKeyFrame(thingCameraVideoFrame.getIsKeyFrame());
        videoFrameInfo.setCodecId(thingCameraVideoFrame.getCodecId());
        videoFrameInfo.setDuration(thingCameraVideoFrame.getDuration());
        videoFrameInfo.setWidth(thingCameraVideoFrame.getWidth());
        videoFrameInfo.setHeight(thingCameraVideoFrame.getHeight());
        videoFrameInfo.setProgress(thingCameraVideoFrame.getProgress());
        videoFrameInfo.setSeiInfo(thingCameraVideoFrame.getSeiInfo());
        videoFrameInfo.setIndex(thingCameraVideoFrame.getIndex());
        videoFrameInfo.setType(thingCameraVideoFrame.getType());
        videoFrameInfo.setFragmentId(thingCameraVideoFrame.nFragmentId);
        videoFrameInfo.setnRotationSei(thingCameraVideoFrame.nRotationSei);
        if (curr == 0) {
            // curr is zero only before the first rendered frame
            L.i(TAG, mDevID + " onVideoFrameReceived monitorRegistorIOTCListener =" + (monitorRegistorIOTCListener != null) + " mOnP2PCameraListener = " + (mOnP2PCameraListener != null));
            videoFrameInfo.setFirstFrame(true);
            // curr becomes 1 so that the next frame is not flagged as first. The timestamp check
            // below then stores the frame's own timestamp in it.
            curr++;
        } else {
            videoFrameInfo.setFirstFrame(false);
        }


        if (videoFrameInfo.isFirstFrame()) {
            CameraDebugLog.debugLog(new StringBuilder().append(mDevID).append(" :nRotationSei::: "), thingCameraVideoFrame.nRotationSei, TAG);
        }

        if (monitorRegistorIOTCListener != null) {
            monitorRegistorIOTCListener.receiveFrameYUVData(cameraId, yuv, uBuffer, vBuffer, videoFrameInfo, this);
        }

        // Example: frames with timestamps 40, 40 and 80 reach the P2P listener as 40 and 80 only.
        if (curr != videoFrameInfo.getTimeStamp()) {
            curr = videoFrameInfo.getTimeStamp();
            if (mOnP2PCameraListener != null) {
                mOnP2PCameraListener.onReceiveFrameYUVData(cameraId, yuv, uBuffer, vBuffer, videoFrameInfo, this);
            }
        }
    }

    private ThingCameraInterface thingCamera;

    /**
     * Records the device id and product id on the calling thread, then creates the native camera
     * on a pool thread. The camera is therefore not ready when this returns, and calls made at
     * once get the -1360 failures. Device features are applied as soon as creation succeeds.
     */
    @Override
    public void createCloudDevice(String uid, String devId) {
        L.i(TAG, "createCloudDevice devId =" + devId);
        mDevID = devId;
        DeviceBean mDeviceBean = ThingIPCSdk.getHomeProxy().getDataInstance().getDeviceBean(mDevID);
        if (mDeviceBean != null) {
            mPid = mDeviceBean.getProductId();
        }
        UPThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String deviceId = mDevID;
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = mDid;
                }
                // This object is passed as the native listener, so frame, audio and session
                // callbacks all arrive here.
                thingCamera = ThingCamera.createCamera(deviceId, ThingCameraConstants.P2PType.P2P_TYPE_THING, mPid, ThingCloudCamera.this);
                L.i(TAG, "createCloudDevice ret =" + thingCamera);
                if (!checkCameraExit()) {
                    L.e(TAG, "createCloudDevice failed");
                    return;
                }
                setDeviceFeatures();
            }
        });
    }


    /**
     * Applies the flip post-processing JSON built from the device's data points. Nothing is sent
     * when that JSON is empty or the camera is missing. It runs after creation and again before
     * each playback start.
     */
    private void setDeviceFeatures() {
        String deviceFeatures = CameraDpHelper.buildFlipPostProcessJson(mDevID);
        if (!TextUtils.isEmpty(deviceFeatures)) {
            if (!checkCameraExit()) {
                return;
            }
            L.i(TAG, "cloud camera setDeviceFeatures: " + deviceFeatures);
            thingCamera.setDeviceFeatures(deviceFeatures);
        }
    }

    /**
     * Created by getCameraBusiness. It is package-private because TimeLineListener reads it
     * directly for its second request.
     */
    CloudBusiness mCameraBusiness;

    @Override
    public void destroy() {
        if (mCameraBusiness != null) {
            mCameraBusiness.onDestroy();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void destroyCloudBusiness() {
        // Stops only the network side. Tasks already queued for the main thread are kept.
        if (mCameraBusiness != null) {
            mCameraBusiness.onDestroy();
        }
    }

    @Override
    public void deinitCloudCamera() {
        L.i(TAG, "deinitCloudCamera ... ");
        if (!checkCameraExit()) {
            L.e(TAG, "createCloudDevice failed");
            return;
        }
        thingCamera.destroy();
    }

    @Override
    public void deleteCloudVideo(long startTime, long endTime, String isMP4s, IThingResultCallback<String> callback) {
        deleteCloudVideo(mDevID, startTime, endTime, true, isMP4s, callback);
    }

    @Override
    public void enableAIDetect(String devId, boolean enable, IThingResultCallback<Boolean> callback) {
        if (callback == null) {
            L.e(TAG, "updateAIDetectSwitch callback is null");
            return;
        }
        getCameraBusiness().updateAIDetectSwitch(devId, enable, new AIDetectSwitchListener(this, callback));
    }

    @Override
    public void enableAIDetectEventType(String devId, String eventType, int state, IThingResultCallback<Boolean> callback) {
        if (callback == null) {
            L.e(TAG, "updateAIDetectEventSwitch callback is null");
            return;
        }
        getCameraBusiness().updateAIDetectEventState(devId, eventType, state, new AIDetectEventListener(this, callback));
    }

    @Override
    public void generateCloudCameraView(IRegistorIOTCListener listener) {
        L.i(TAG, "generateCloudCameraView");
        this.monitorRegistorIOTCListener = listener;
    }

    @Override
    public void getCloudDays(final String devId, final IThingResultCallback<List<CloudDayBean>> callback) {
        getCloudDays(devId, TimeZone.getDefault().getID(), callback);
    }

    @Override
    public void getCloudFrameDownloadInfo(String s, int i, int i1, int i2, IThingResultCallback<CloudFrameInfoBean> iThingResultCallback) {
        if (iThingResultCallback != null) {
            iThingResultCallback.onError("-2003", "Missing drawFrameInfo");
        }
    }

    @Override
    public int getCloudMute() {
        if (!checkCameraExit()) {
            L.e(TAG, "createCloudDevice failed");
            return -1;
        }
        return muteState;
    }

    @Override
    public void getCloudSecret(String devId, IThingResultCallback<String> callback) {
        getCameraBusiness().getCloudSecret(devId, new CloudSecretListener(this, callback));
    }

    @Override
    public void getCloudSecurityUrlConfig(boolean isLogin, String countryCode, String lang, String timeZoneId, String timingFrom, Business.ResultListener<JSONObject> business) {
        CloudBusiness businessCloud = getCameraBusiness();
        businessCloud.getCloudStorageUrlConfig("", "managed_service", isLogin, countryCode, lang, timeZoneId, timingFrom, business);
    }

    @Override
    public void getCloudStorageUrl(long homeId, String devId, final IThingResultCallback<String> callback) {
        if (callback == null) {
            L.e(TAG, "getCloudStorageUrl callback is null");
            return;
        }

        CloudStorageUrlListener cloudStorageUrlListener = new CloudStorageUrlListener(callback, devId, homeId);
        getCameraBusiness().getCloudStorageUrl(cloudStorageUrlListener);
    }

    @Override
    public void getCloudStorageUrlConfig(boolean isLogin, String countryCode, String lang, String timeZoneId, String timingFrom, Business.ResultListener<JSONObject> business) {
        if (business == null) {
            L.e(TAG, "getCloudStorageUrlConfig callback is null");
            return;
        }
        CloudBusiness businessCloud = getCameraBusiness();
        businessCloud.getCloudStorageUrlConfig("", "security_cloud_service", isLogin, countryCode, lang, timeZoneId, timingFrom, business);
    }


    @Override
    public void getCloudUrls(String s, long start, long end, boolean b, IThingResultCallback<CloudUrlsBean> iThingResultCallback) {
        if (!checkCameraExit()) {
            if (iThingResultCallback != null) {
                iThingResultCallback.onError("-1360", "cloud camera is null");
            }
            return;
        }
        String cloudUrls = thingCamera.getCloudUrls(start, end, b, mAuthorityJson, mEncryptKey);

        try {
            CloudUrlsBean cloudUrlsBean = JSON.parseObject(cloudUrls, CloudUrlsBean.class);
            if (iThingResultCallback != null) {
                iThingResultCallback.onSuccess(cloudUrlsBean);
            }
        } catch (Exception e) {
            if (iThingResultCallback != null) {
                iThingResultCallback.onError("-2002", e.toString());
            }
        }
    }

    @Override
    public void getDataRechargeServiceUrlConfig(boolean isLogin, String countryCode, String lang, String timeZoneId, String timingFrom, Business.ResultListener<JSONObject> business) {
        if (business == null) {
            L.e(TAG, "getDataRechargeServiceUrlConfig callback is null");
            return;
        }
        CloudBusiness businessCloud = getCameraBusiness();
        businessCloud.getDataRechargeServiceUrlConfig(isLogin, countryCode, lang, timeZoneId, timingFrom, business);
    }

    @Override
    public void getMotionDetectionInfo(String devId, long startTime, long endTime, int offset, int limit, IThingResultCallback<List<TimeRangeBean>> callback) {
        if (callback == null) {
            L.e(TAG, "getMotionDetectionInfo callback is null");
            return;
        }
        CloudBusiness cameraBusiness = getCameraBusiness();
        cameraBusiness.getTimeRange(devId, String.valueOf(startTime), String.valueOf(endTime), offset, limit, new MotionDetectionListener(this, callback));
    }

    @Override
    public String getPlayErrorResponse() {
        return mPlayResponseErrorMessage;
    }

    @Override
    public void getTimeLineInfo(String devId, long startTime, long endTime, IThingResultCallback<List<TimePieceBean>> callback) {
        if (callback == null) {
            L.e(TAG, "getTimeLineInfo callback is null");
            return;
        }
        CloudBusiness cameraBusiness = getCameraBusiness();
        cameraBusiness.getCloudTimeLine(devId, String.valueOf(startTime), String.valueOf(endTime), new TimeLineListener(this, callback, devId));
    }

    @Override
    public void getTimeLineInfoWithPrefix(String devId, ArrayList<Integer> prefixs, IThingResultCallback<List<TimePieceBean>> callback) {
        if (callback == null) {
            L.e(TAG, "getTimeLineInfo callback is null");
            return;
        }
        CloudBusiness cameraBusiness = getCameraBusiness();
        cameraBusiness.getMediaPrefixs(devId, JSON.toJSONString(prefixs), new MediaPrefixListener(this, callback, devId));
    }

    @Override
    public void getValueAddServiceUrlConfig(boolean isLogin, String reqVer, String serviceType, String countryCode, String lang, String timeZoneId, String timingFrom, Business.ResultListener<JSONObject> business) {
        if (business == null) {
            L.e(TAG, "getValueAddServiceUrlConfig callback is null");
            return;
        }
        CloudBusiness businessCloud = getCameraBusiness();
        businessCloud.getCloudStorageUrlConfig(reqVer, serviceType, isLogin, countryCode, lang, timeZoneId, timingFrom, business);
    }

    @Override
    public void getVideoCheckServiceUrlConfig(boolean isLogin, String countryCode, String lang, String timeZoneId, String timingFrom, Business.ResultListener<JSONObject> business) {
        if (business == null) {
            L.e(TAG, "getVideoCheckServiceUrlConfig callback is null");
            return;
        }
        CloudBusiness businessCloud = getCameraBusiness();
        businessCloud.getVideoCheckServiceUrlConfig(isLogin, countryCode, lang, timeZoneId, timingFrom, business);
    }

    @Override
    public void getVideoCheckUrlConfig(String countryCode, long dataTime, boolean isLogin, String lang, String reqVer, String timeZoneId, String timingFrom, Business.ResultListener<JSONObject> business) {
        if (business == null) {
            L.e(TAG, "getVideoCheckUrlConfig callback is null");
            return;
        }
        CloudBusiness businessCloud = getCameraBusiness();
        businessCloud.getVideoCheckUrlConfig(countryCode, dataTime, isLogin, lang, reqVer, timeZoneId, timingFrom, business);
    }

    @Override
    public boolean isRecording() {
        return mIsRecording;
    }

    @Override
    public void onAudioFrameRecved(int i, ByteBuffer byteBuffer, ThingCameraAudioFrame thingCameraAudioFrame) {
        if (!initAudioParams) {
            getAudioParams();
            return;
        }
        if (byteBuffer == null) {
            return;
        }
        // The copy length is the capacity, not the remaining bytes. If the buffer's position is
        // not at zero, get throws BufferUnderflowException.
        int capacity = byteBuffer.capacity();
        byte[] pcm = new byte[capacity];
        byteBuffer.get(pcm, 0, capacity);
    }

    @Override
    public void onAudioRecordReceived(ByteBuffer byteBuffer, int i, int i2) {

    }

    @Override
    public int pausePlayCloudVideo(final OperationDelegateCallBack callBack) {
        if (!checkCameraExit()) {
            L.e(TAG, "createCloudDevice failed");
            if (callBack != null) {
                callBack.onFailure(0, 0, -1360);
            }
            return -1;
        }
        int ret = thingCamera.pausePlayCloudData();
        if (ret >= 0) {
            L.i(TAG, "pausePlayCloudVideo onSuccess");
            if (callBack != null) {
                callBack.onSuccess(0, 0, "");
            }
        } else {
            ResultCodeLog.log("pausePlayCloudVideo onFailure ", ret, TAG);
            if (callBack != null) {
                callBack.onFailure(0, 0, ret);
            }
        }
        return ret;
    }

    @Override
    public void playCloudDataWithStartTime(long startTime, long endTime, boolean isPlayBack, final OperationCallBack callBack, final OperationCallBack finishCallBack) {
        if (TextUtils.isEmpty(mAuthorityJson)) {
            L.e(TAG, "playCloudDataWithStartTime auth json is null");
            if (callBack != null) {
                callBack.onFailure(0, 0, -2001, this);
            }
            return;
        }
        playCloudDataWithStartTime(startTime, endTime, isPlayBack, mAuthorityJson, mEncryptKey, callBack, finishCallBack);
    }

    @Override
    public void queryAIDetectConfig(String devId, IThingResultCallback<AIDetectConfigBean> callback) {
        if (callback == null) {
            L.e(TAG, "queryAITagList callback is null");
            return;
        }
        CloudBusiness cameraBusiness = getCameraBusiness();
        cameraBusiness.getAIDetectConfig(devId, new AIDetectConfigListener(this, callback));
    }

    @Override
    public void queryCloudDiskProperty(String devId, IThingResultCallback<JSONObject> callback) {
        CloudBusiness cameraBusiness = this.getCameraBusiness();
        cameraBusiness.getCloudDiskProperty(devId, new CloudDiskPropertyListener(this, callback));
    }

    @Override
    public void queryCloudServiceStatus(String devId, final IThingResultCallback<CloudStatusBean> callback) {
        if (callback == null) {
            L.e(TAG, "queryCloudServiceStatus callback is null");
            return;
        }
        CloudStatusListener resultListener = new CloudStatusListener(this, callback, devId);

        DeviceBean deviceBean = DeviceBeanLookup.findDevice(devId);
        if (deviceBean == null) {
            callback.onError("-1350", "DeviceBean not found");
        } else {
            String uuid = deviceBean.getUuid();
            String productId = deviceBean.getProductId();
            String deviceId = devId;

            if (isNvrSubDevice(deviceBean)) {
                DeviceBean parentDeviceBean = DeviceBeanLookup.findDevice(deviceBean.getParentDevId());
                if (parentDeviceBean != null) {
                    uuid = parentDeviceBean.getUuid();
                    productId = parentDeviceBean.getProductId();
                    deviceId = parentDeviceBean.getDevId();
                }
            }
            CloudBusiness cameraBusiness = getCameraBusiness();
            cameraBusiness.queryCloudStorageServiced(uuid, deviceId, productId, resultListener);
        }
    }

    @Override
    public void registerP2PCameraListener(final AbsP2pCameraListener p2pCameraListener) {
        registorOnP2PCameraListener(p2pCameraListener);
    }

    @Override
    public void registerSlicePlayStartListener(final OperationDelegateCallBack callBack) {
        this.mSlicePlayStartCallBack = callBack;
    }

    @Override
    public void registorOnP2PCameraListener(final OnP2PCameraListener p2pCallback) {
        L.i(TAG, "registorOnP2PCameraListener");
        this.mOnP2PCameraListener = p2pCallback;
    }

    @Override
    public void removeOnP2PCameraListener() {
        L.i(TAG, "removeOnP2PCameraListener");
        this.mOnP2PCameraListener = null;
    }

    @Override
    public int resumePlayCloudVideo(final OperationDelegateCallBack callBack) {
        if (!checkCameraExit()) {
            L.e(TAG, "createCloudDevice failed");
            if (callBack != null) {
                callBack.onFailure(0, 0, -1360);
            }
            return -1;
        }
        int ret = thingCamera.resumePlayCloudData();
        if (ret >= 0) {
            L.i(TAG, "resumePlayCloudVideo onSuccess");
            if (callBack != null) {
                callBack.onSuccess(0, 0, "");
            }
        } else {
            ResultCodeLog.log("resumePlayCloudVideo onFailure ", ret, TAG);
            if (callBack != null) {
                callBack.onFailure(0, 0, ret);
            }
        }
        return ret;
    }

    @Override
    public void setCloudMute(final int mute, final OperationDelegateCallBack callback) {
        if (!checkCameraExit()) {
            L.e(TAG, "createCloudDevice failed");
            if (callback != null) {
                callback.onFailure(0, 0, -1360);
            }
            return;
        }

        // The result is not routed through runOnMainThread, so the caller's callback runs on
        // whichever thread invokes onResponse.
        this.thingCamera.setMute(mute, new ThingBaseCallback() {
            @Override
            public void onResponse(String cameraId, int result) {
                if (result >= 0) {
                    muteState = mute;
                    L.i(TAG, "setMuteValue success " + mute + cameraId);
                    if (mute == 0) {
                        audioOpen();
                        MiddlewareUtils.getContext();
                        AudioRouteManager.applyAudioMode(0);
                    } else {
                        audioClose();
                        MiddlewareUtils.getContext();
                        AudioRouteManager.releaseAudio();
                    }
                    if (callback != null) {
                        callback.onSuccess(0, 0, String.valueOf(mute));
                    }
                } else {
                    ResultCodeLog.log("setMuteValue onFailure ", result, TAG);
                    if (callback != null) {
                        callback.onFailure(0, 0, result);
                    }
                }
                log("Cloud", "Mute", String.valueOf(result));
            }
        });
    }

    @Override
    public void setPlayCloudDataSpeed(int i, OperationCallBack operationCallBack) {
        ResultCodeLog.log("setPlayCloudDataSpeed ... ", i, TAG);
        if (!checkCameraExit()) {
            if (operationCallBack != null) {
                operationCallBack.onFailure(0, 0, -1360, this);
            }
            return;
        }

        int ret = thingCamera.setPlayCloudDataSpeed(i);
        if (operationCallBack != null) {
            String status = "";
            if (ret == 0) {
                operationCallBack.onSuccess(0, 0, i + "", this);
                status = String.valueOf(ret);
            } else {
                operationCallBack.onFailure(0, 0, ret, this);
                status = String.valueOf(ret);
            }
            log("Cloud", "SetSpeed", status);
        }
        ResultCodeLog.log("setPlayCloudDataSpeed ret ", ret, TAG);
    }

    @Override
    public int snapshot(String absoluteFilePath, final OperationDelegateCallBack callBack) {
        IPCSnapshotConfig snapshotConfig = new IPCSnapshotConfig();
        snapshotConfig.setDictionary(absoluteFilePath);
        snapshotConfig.setRotateMode(Rotation.Rotation_0.value());
        snapshotConfig.setSaveToAlbum(true);
        return snapshotWithConfig(snapshotConfig, callBack);
    }

    @Override
    public int snapshotWithConfig(IPCSnapshotConfig snapshotConfig, OperationDelegateCallBack callBack) {
        LogUtil.log(new StringBuilder(), mDevID, " snapshot ", TAG);

        if (!checkCameraExit()) {
            L.e(TAG, "snapshot failed");
            if (callBack != null) {
                callBack.onFailure(0, 0, -1360);
            }
            return -1;
        }

        String dictionary = snapshotConfig.getDictionary();
        String fileName = snapshotConfig.getFileName();
        if (TextUtils.isEmpty(dictionary) || TextUtils.isEmpty(fileName)) {
            L.e(TAG, "snapshot failed : absoluteFilePath or fileName is null");
            if (callBack != null) {
                callBack.onFailure(0, 0, -1310);
            }
            return -1;
        }
        File file = new File(dictionary);
        if (!file.exists()) {
            // create a new directory
            if (!file.mkdirs()) {
                L.e(TAG, "recordSnapshotPath create the directory fail, absoluteFilePath is " + dictionary);
                if (callBack != null) {
                    callBack.onFailure(0, 0, -1330);
                }
                return -1;
            }
        }
        String photoPath = dictionary;
        if (!photoPath.endsWith("/")) {
            photoPath += "/";
        }
        photoPath += fileName;
        int rotate = snapshotConfig.getRotateMode();
        Rotation rotation = ThingCameraConstants.Rotation.intToEnum(rotate);
        int ret = thingCamera.snapshot(photoPath, rotation);

        // When the native snapshot fails and the rotation mode is 1, 2 or 3, RotatedSnapshot tries
        // again with that mode on the same path. Mode 0 or an out-of-range value keeps the
        // failure.
        if (ret < 0 && rotate > 0 && rotate <= 3) {
            ret = RotatedSnapshot.takeSnapshot(rotate, photoPath);
        }
        ResultCodeLog.log("snapshot ", ret, TAG);
        if (ret >= 0) {
            if (snapshotConfig.isSaveToAlbum()) {
                // With album saving on, the callback receives whatever path notifyAlbum returns
                // instead of the one built above.
                photoPath = new MediaScannerUtils(MiddlewareUtils.getContext()).notifyAlbum(photoPath, "image/jpeg");
            }
            if (callBack != null) {
                callBack.onSuccess(0, 0, photoPath);
            }
        } else {
            if (callBack != null) {
                callBack.onFailure(0, 0, ret);
            }
        }
        log("Cloud", "Screenshot", String.valueOf(ret));
        return ret;
    }

    @Override
    public void startCloudDataDownload(long startTime, long endTime, String uid, String filePath, OperationCallBack callBack, ProgressCallBack progressCallBack, OperationCallBack finishCallBack) {
        if (TextUtils.isEmpty(mAuthorityJson)) {
            L.e(TAG, "playCloudDataWithStartTime auth json is null");
            if (callBack != null) {
                callBack.onFailure(0, 0, -2001, this);
            }
            return;
        }
        startCloudDataDownload(startTime, endTime, mAuthorityJson, mEncryptKey, uid, filePath, callBack, progressCallBack, finishCallBack);
    }

    @Override
    public int startRecordLocalMp4(String dirPath, String fileName, OperationDelegateCallBack callBack) {
        L.i(TAG, "startRecordLocalMp4 ... ");
        if (!checkCameraExit()) {
            L.e(TAG, "createCloudDevice failed");
            if (callBack != null) {
                callBack.onFailure(0, 0, -1360);
            }
            return -1;
        }
        int ret = -1;
        String result = "";
        if (TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(fileName)) {
            L.e(TAG, "record failed : folderPath or fileName is null");
            if (callBack != null) {
                callBack.onFailure(0, 0, -1310);

            }
            result = String.valueOf(-1310);
            log("Cloud", "Record", result);
            return -1;
        }

        File file = new File(dirPath);
        if (!file.exists()) {
            // create a new directory
            if (!file.mkdirs()) {
                L.e(TAG, "recordPath create the directory fail, videoPath is " + videoPath);
                if (callBack != null) {
                    callBack.onFailure(0, 0, -1330);

                }
                result = String.valueOf(-1330);
                log("Cloud", "Record", result);
                return -1330;
            }
        }

        if (!fileName.endsWith(".mp4")) {
            fileName += ".mp4";
        }

        if (!dirPath.endsWith("/")) {
            dirPath += "/";
        }

        // replace swaps every .mp4 in the name, so clip.mp4 gives clip.jpg. With dirPath /v, the
        // thumbnail path becomes /v/clip.jpg.
        String photoName = fileName.replace(".mp4", ".jpg");
        ret = thingCamera.startRecordLocalMp4(dirPath, fileName, photoName, Rotation.Rotation_0.value());
        result = String.valueOf(ret);
        if (ret >= 0) {
            L.i(TAG, "startRecordLocalMp4 success");
            mIsRecording = true;
            mThumbPath = dirPath + photoName;
            videoPath = dirPath + fileName;
            if (callBack != null) {
                callBack.onSuccess(0, 0, mThumbPath);
            }
        } else {
            ResultCodeLog.log("startRecordLocalMp4 failure ", ret, TAG);
            if (callBack != null) {
                callBack.onFailure(0, 0, ret);
            }
        }

        log("Cloud", "Record", String.valueOf(ret));
        return ret;
    }

    @Override
    public void stopCloudDataDownload(OperationCallBack callBack) {
        L.i(TAG, "stopCloudDataDownload ... ");
        if (!checkCameraExit()) {
            L.e(TAG, "createCloudDevice failed");
            if (callBack != null) {
                callBack.onFailure(0, 0, -1360, this);
            }
            return;
        }
        int ret = thingCamera.cancelCloudDataDownload(new CancelDownloadCallback(callBack));
        ResultCodeLog.log("stopCloudDataDownload ret ", ret, TAG);
    }

    @Override
    public int stopPlayCloudVideo(final OperationDelegateCallBack callBack) {
        if (!checkCameraExit()) {
            L.e(TAG, "createCloudDevice failed");
            if (callBack != null) {
                callBack.onFailure(0, 0, -1360);
            }
            return -1;
        }
        int ret = thingCamera.stopPlayCloudData();
        if (ret >= 0) {
            L.i(TAG, "stopPlayCloudVideo onSuccess");
            if (callBack != null) {
                callBack.onSuccess(0, 0, "");
            }
        } else {
            ResultCodeLog.log("stopPlayCloudVideo onFailure ", ret, TAG);
            if (callBack != null) {
                callBack.onFailure(0, 0, ret);
            }
        }
        return ret;
    }

    @Override
    public int stopRecordLocalMp4(OperationDelegateCallBack callBack) {
        L.i(TAG, "stopRecordLocalMp4 ... ");
        if (!checkCameraExit()) {
            L.e(TAG, "createCloudDevice failed");
            if (callBack != null) {
                callBack.onFailure(0, 0, -1360);
            }
            return -1;
        }
        int ret = thingCamera.stopRecordLocalMp4();
        if (ret >= 0) {
            L.i(TAG, "stopRecordLocalMp4 success");
            if (callBack != null) {
                callBack.onSuccess(0, 0, videoPath);
            }
        } else {
            ResultCodeLog.log("stopRecordLocalMp4 failure ", ret, TAG);
            if (callBack != null) {
                callBack.onFailure(0, 0, ret);
            }
        }
        mIsRecording = false;
        mThumbPath = null;
        return ret;
    }

    @Override
    public void unRegisterSlicePlayStartListener() {
        this.mSlicePlayStartCallBack = null;
    }

    @Override
    public void deleteCloudVideo(String devId, long st, long et, boolean day, String mp4s, final IThingResultCallback<String> callback) {
        CloudDeleteListener listener = new CloudDeleteListener(this, callback);
        if (day) {
            getCameraBusiness().deleteCloudDataByDay(devId, st, et, mp4s, new CloudDeleteByDayListener(listener));
        } else {
            getCameraBusiness().deleteCloudData(devId, st, et, mp4s, new CloudDeleteDataListener(listener));
        }
    }

    @Override
    public void getCloudDays(String devId, String timezoneId, final IThingResultCallback<List<CloudDayBean>> callback) {
        if (callback == null) {
            L.e(TAG, "getCloudDays callback is null");
            return;
        }
        CloudBusiness cameraBusiness = this.getCameraBusiness();
        CloudDaysListener listener = new CloudDaysListener(this, callback);
        String timezoneGCM = TimeZoneUtils.getTimezoneGCMById(timezoneId);
        cameraBusiness.queryCloudMediaCount(devId, timezoneGCM, listener);
    }

    @Override
    public void getMotionDetectionInfo(String devId, String timeZoneId, long startTime, long endTime, int offset, int limit, IThingResultCallback<List<TimeRangeBean>> callback) {
        if (callback == null) {
            L.e(TAG, "getMotionDetectionInfo callback is null");
            return;
        }
        CloudBusiness cameraBusiness = getCameraBusiness();
        cameraBusiness.getTimeRange(devId, timeZoneId, String.valueOf(startTime), String.valueOf(endTime), offset, limit, new MotionDetectionInfoListener(this, callback));
    }

    @Override
    public void playCloudDataWithStartTime(long startTime, long endTime, boolean isPlayBack, String authJson, String encryptKey, final OperationCallBack callBack, final OperationCallBack finishCallBack) {
        L.i(TAG, "playCloudDataWithStartTime --------------" + startTime);
        if (!checkCameraExit()) {
            L.e(TAG, "createCloudDevice failed");
            if (callBack != null) {
                callBack.onFailure(0, 0, -1360, this);
            }
            return;
        }
        curr = 0;
        setDeviceFeatures();
        int ret = thingCamera.playCloudDataWithStartTime(startTime, endTime, isPlayBack, authJson, encryptKey, new ThingFinishableCallback() {
            @Override
            public void onFinished(String json, int ret) {
                ResultCodeLog.log("playCloudDataWithStartTime onFinished ", ret, TAG);
                if (finishCallBack != null) {
                    if (ret >= 0) {
                        // The this passed here is the anonymous native callback, not the camera,
                        // and the same holds in onResponse.
                        finishCallBack.onSuccess(0, 0, "", this);
                    } else {
                        mPlayResponseErrorMessage = json;
                        // Finish failures also store their JSON, so getPlayErrorResponse reflects
                        // whichever failure came last.
                        finishCallBack.onFailure(0, 0, ret, this);
                    }
                }

            }

            @Override
            public void onEvent(int eventType, int errcode, int videoType, String json) {
                // Other event types are ignored, and fragment changes are dropped when no slice
                // listener is registered.
                if (eventType == ThingCameraConstants.EventType.EVENT_FRAGMENTCHANGED.value()) {
                    if (mSlicePlayStartCallBack != null) {
                        L.i(TAG, EventLogBuilder.build(new StringBuilder(), mDevID, " playCloudDataWithStartTime onEvent eventType:",
                                eventType, "videoType:").append(videoType).toString());
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("videoType", videoType);
                        mSlicePlayStartCallBack.onSuccess(0, 0, jsonObject.toJSONString());
                    }
                }
            }

            @Override
            public void onResponse(String json, int ret) {
                L.i(TAG, "playCloudDataWithStartTime result: " + ret + " msg: " + json);
                if (ret >= 0) {
                    if (callBack != null) {
                        callBack.onSuccess(0, 0, json, this);
                    }
                } else {
                    mPlayResponseErrorMessage = json;
                    if (callBack != null) {
                        callBack.onFailure(0, 0, ret, this);
                    }
                }
            }
        });
        ResultCodeLog.log("playCloudDataWithStartTime ret ", ret, TAG);
        // The immediate return code is checked separately from onResponse, and a negative value is
        // forwarded to onFailure here.
        if (ret < 0 && callBack != null) {
            callBack.onFailure(0, 0, ret, this);
        }
    }

    @Override
    public void startCloudDataDownload(long startTime, long endTime, String authJson, String encryptKey, String uid, String filePath, final OperationCallBack callBack, ProgressCallBack progressCallBack, final OperationCallBack finishCallBack) {
        L.i(TAG, "startCloudDataDownload ... ");
        if (!checkCameraExit()) {
            L.e(TAG, "createCloudDevice failed");
            if (callBack != null) {
                callBack.onFailure(0, 0, -1360, this);
            }
            return;
        }
        String jpegPath = filePath + ".jpg";
        String mp4Path = filePath + ".mp4";
        int ret = thingCamera.startCloudDataDownload(startTime, endTime, authJson, encryptKey, uid, mp4Path, jpegPath, Rotation.Rotation_0, new CloudDownloadListener(progressCallBack, finishCallBack, uid, mp4Path, callBack));
        ResultCodeLog.log("startCloudDataDownload ret ", ret, TAG);
        if (ret < 0 && callBack != null) {
            callBack.onFailure(0, 0, ret, this);
        }
    }
}
