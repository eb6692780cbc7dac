/*
 * Adapts the IThingSmartCameraP2P interface to one ICameraP2P instance. createCameraP2P makes that
 * instance, innerConnect registers the device with it and then connects, and most other methods
 * forward their arguments unchanged. The only shared state is mCameraP2P, which stays null until
 * createCameraP2P runs, so that call must come first. Before it, queries that ask the camera
 * return false, 0, null or -1360, and setters without a callback do nothing and give no sign.
 * Several overloads only fill in defaults and delegate to a fuller overload, and a few interface
 * methods have empty bodies.
 */
package com.calverex.smart.camera.middleware.p2p;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import com.calverex.smart.android.camera.sdk.ThingIPCSdk;
import com.calverex.smart.android.camera.sdk.api.ICameraStatusUpdateCallback;
import com.calverex.smart.android.camera.sdk.bean.CameraStatus;
import com.calverex.smart.android.camera.sdk.bean.IPCRecordConfig;
import com.calverex.smart.android.camera.sdk.bean.IPCSnapshotConfig;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.AbsP2pCameraListener;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.FileDownLoadProgressCallBack;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.FileDownloadFinishCallBack;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.ISpeakerEchoProcessor;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OnP2PCameraListener;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.ProgressCallBack;
import com.calverex.smart.camera.ipccamerasdk.bean.CameraInfoBean;
import com.calverex.smart.camera.ipccamerasdk.bean.ConfigCameraBean;
import com.calverex.smart.camera.ipccamerasdk.http.IHttpProxy;
import com.calverex.smart.camera.ipccamerasdk.p2p.ICameraP2P;
import com.calverex.smart.camera.middleware.ConnectConfig;
import com.calverex.smart.camera.utils.chaos.L;
import com.calverex.smart.camera.utils.chaos.thread.UPThreadPoolManager;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The camera handle the app holds for one device: it wraps the IPC SDK camera (mCameraP2P) made by
 * createCameraP2P, and runs each call on the caller's thread (ThingSmartCameraP2P moves connect,
 * isConnecting and destroyP2P onto an executor). A call made before the camera exists fails its
 * callback with -1360.
 */
public class ThingSmartCameraP2PSync implements IThingSmartCameraP2P<Object> {
    private static final String TAG = "ThingSmartCameraP2PSync";
    /**
     * Null until createCameraP2P runs. Every forwarding method checks it on each call, and nothing
     * in this class sets it back to null, so after destroyP2P the same instance is still the one
     * that calls reach.
     */
    protected ICameraP2P mCameraP2P;
    /**
     * Starts as the constructor's id and is overwritten by createCameraP2P. innerConnect uses it
     * only when the ConnectConfig carries no id.
     */
    protected String devId;
    /**
     * The lowest-priority P2P type in innerConnect. It is used only when the config's p2pType is
     * negative and the device skills have no numeric p2pType.
     */
    protected final int p2pType;
    /**
     * An opaque value the caller attaches. This class only stores and returns it.
     */
    private Object cameraTag;

    /**
     * The constructor does not create the camera. createCameraP2P must run before any call that
     * needs one.
     */
    public ThingSmartCameraP2PSync(int p2pType, String devId) {
        this.p2pType = p2pType;
        this.devId = devId;
    }

    public String getDevId() {
        return devId;
    }

    /**
     * Makes the IPC SDK camera for the device (once; a later call for the same handle keeps it).
     */
    public void createCameraP2P(String cameraid) {
        // The id is replaced even when the camera already exists. A second call with another id
        // therefore changes devId but keeps the first ICameraP2P.
        this.devId = cameraid;
        if (mCameraP2P == null) {
            mCameraP2P = ThingIPCSdk.newCamera();
        }
        L.i(TAG, "createCameraP2P " + cameraid + " " + mCameraP2P);
    }

    /**
     * Creates the device in the camera from the device's P2P skills, then connects.
     */
    public void innerConnect(ConnectConfig config, OperationDelegateCallBack callback) {
        // Without a camera the callback gets failure -1360 with zero session and request ids, and
        // createDevice is not attempted.
        if (mCameraP2P == null) {
            if (callback != null) {
                callback.onFailure(0, 0, -1360);
            }
            return;
        }
        // Id precedence is config.devId first, then the handle's devId. The chosen id is used as
        // both the device id and the P2P id.
        String id = config != null && config.devId != null ? config.devId : devId;
        ConfigCameraBean bean = new ConfigCameraBean();
        bean.setDevId(id);
        bean.setP2pId(id);
        // Type precedence, from lowest to highest: the handle's p2pType, then config.p2pType when
        // it is zero or more, then a numeric p2pType in the device skills. For example, a handle
        // type 2, a config value of -1 and skills {p2pType: 4} give 4. With no skills entry the
        // same inputs give 2.
        int type = config != null && config.p2pType >= 0 ? config.p2pType : p2pType;
        // The device bean comes from the home SDK's data instance. When it is null there are no
        // skills, the skill string on the bean is left unset, and only the handle or config type
        // applies.
        DeviceBean deviceBean = ThingHomeSdk.getDataInstance().getDeviceBean(id);
        Map<String, Object> skills = deviceBean == null ? null : deviceBean.getSkills();
        // The instanceof check skips a missing entry or a non-numeric value such as a string, so
        // the earlier choice stands. Any Number subtype is truncated by intValue, so 4.9 becomes
        // 4.
        if (skills != null && skills.get("p2pType") instanceof Number) {
            type = ((Number) skills.get("p2pType")).intValue();
        }
        bean.setP2pType(type);
        if (deviceBean != null) {
            // The whole skills map is serialised to JSON for the camera, including the p2pType key
            // that was read above.
            bean.setSkill(JSON.toJSONString(skills));
        }
        // The local copy lets the anonymous callback call connect on the same camera that
        // createDevice ran on, without reading the field again later.
        ICameraP2P camera = mCameraP2P;
        camera.createDevice(new OperationDelegateCallBack() {
            @Override
            public void onSuccess(int sessionId, int requestId, String data) {
                // connect starts only after createDevice succeeds. The caller's callback is handed
                // straight to it, so on success the caller sees the connect result and never the
                // createDevice data.
                camera.connect(callback);
            }

            @Override
            public void onFailure(int sessionId, int requestId, int errCode) {
                // A createDevice failure reaches the caller with its own session, request and
                // error values, and connect is never attempted.
                if (callback != null) {
                    callback.onFailure(sessionId, requestId, errCode);
                }
            }
        }, bean);
    }

    /**
     * Shared by both startPreview overloads. The definition is passed through unchanged.
     */
    public void innerStartPreview(int definition, OperationDelegateCallBack callBack) {
        if (mCameraP2P != null) {
            mCameraP2P.startPreview(definition, callBack);
        } else if (callBack != null) {
            callBack.onFailure(0, 0, -1360);
        }
    }

    /**
     * Runs the task inline on the calling thread, with no queueing and no thread switch.
     */
    public void execute(Runnable runnable) {
        runnable.run();
    }

    @Override
    public Executor getExecutor() {
        // Prefers the camera's own executor. If there is no camera, or the camera returns null,
        // the UPThreadPoolManager singleton is used instead. When the camera exists, its
        // getExecutor is called twice.
        return mCameraP2P != null && mCameraP2P.getExecutor() != null ? mCameraP2P.getExecutor() : UPThreadPoolManager.getInstance();
    }

    /**
     * Empty body; the executor argument is ignored.
     */
    @Override
    public void setSync(Executor executor) {
    }

    /**
     * No reference count is kept in this class, so there is nothing to clear.
     */
    @Override
    public void clearReferenceCount() {
    }

    @Override
    public void generateCameraView(Object view) {
        // Without a camera the view is dropped silently, so this must run after createCameraP2P
        // for video to reach it.
        if (mCameraP2P != null) {
            mCameraP2P.generateCameraView(view);
        }
    }

    @Override
    public void connect(String devId, OperationDelegateCallBack successCallBack) {
        // Each connect overload builds a ConnectConfig and goes through innerConnect. This one and
        // connectWithDevId pass -1 as the second argument and no camera info, so the two behave
        // the same.
        innerConnect(new ConnectConfig(devId, -1, null), successCallBack);
    }

    @Override
    public void connectWithDevId(String devId, OperationDelegateCallBack successCallBack) {
        innerConnect(new ConnectConfig(devId, -1, null), successCallBack);
    }

    @Override
    public void connect(String devId, int specifiedChannel, OperationDelegateCallBack successCallBack) {
        // specifiedChannel goes into the second ConnectConfig argument, the slot the other
        // overloads fill with -1. No camera info is passed.
        innerConnect(new ConnectConfig(devId, specifiedChannel, null), successCallBack);
    }

    @Override
    public void connect(String devId, CameraInfoBean cameraInfoBean, OperationDelegateCallBack successCallBack) {
        // cameraInfoBean is stored in the ConnectConfig, but innerConnect reads only devId and
        // p2pType from the config.
        innerConnect(new ConnectConfig(devId, -1, cameraInfoBean), successCallBack);
    }

    @Override
    public void connect(String devId, boolean exchangeP2PInfo, OperationDelegateCallBack successCallBack) {
        // exchangeP2PInfo is not used, so this behaves like connect(devId, callback).
        innerConnect(new ConnectConfig(devId, -1, null), successCallBack);
    }

    @Override
    public boolean isConnecting() {
        // Returns false when no camera exists yet.
        return mCameraP2P != null && mCameraP2P.isConnecting();
    }

    @Override
    public void isConnecting(OperationDelegateCallBack successCallBack) {
        // Reports the state as the string "true" or "false" through onSuccess, with zero session
        // and request ids. It never calls onFailure, even when there is no camera.
        successCallBack.onSuccess(0, 0, "" + isConnecting());
    }

    @Override
    public void startPreview(int mode, OperationDelegateCallBack callBack) {
        innerStartPreview(mode, callBack);
    }

    @Override
    public void startPreview(OperationDelegateCallBack callBack) {
        // Starts the preview with definition 4.
        innerStartPreview(4, callBack);
    }

    @Override
    public CameraStatus getCameraStatus() {
        // Returns a new, empty CameraStatus on each call. It is not filled from the camera.
        return new CameraStatus();
    }

    /**
     * The callback is not stored, so no status updates are delivered through it.
     */
    @Override
    public void setCameraStatusUpdateCallback(ICameraStatusUpdateCallback callback) {
    }

    @Override
    public void setMute(int mute, OperationDelegateCallBack callBack) {
        // Mute calls that take no play mode apply to LIVE.
        setMute(ICameraP2P.PLAYMODE.LIVE, mute, callBack);
    }

    @Override
    public int getMute() {
        // Reads the mute value for LIVE mode; the result is 0 when there is no camera.
        return getMute(ICameraP2P.PLAYMODE.LIVE);
    }

    @Override
    public void snapshot(String filePath, Context context, OperationDelegateCallBack successCallBack) {
        // Takes the snapshot from the LIVE stream.
        snapshot(filePath, context, ICameraP2P.PLAYMODE.LIVE, successCallBack);
    }

    @Override
    public void startRecordLocalMp4(String filePath, Context context, int mode, OperationDelegateCallBack successCallBack) {
        // The mode argument is not passed on. The file name is the current wall-clock milliseconds
        // plus ".mp4", so a clock of 1234 gives "1234.mp4", and the four-argument overload does
        // the work.
        startRecordLocalMp4(filePath, System.currentTimeMillis() + ".mp4", context, successCallBack);
    }

    @Override
    public void startRecordLocalMp4(String filePath, Context context, OperationDelegateCallBack successCallBack) {
        // Builds the same millisecond-based name and uses the same four-argument overload.
        startRecordLocalMp4(filePath, System.currentTimeMillis() + ".mp4", context, successCallBack);
    }

    /**
     * The recording's file stays where it was written; saving to the album is the caller's choice
     * and this build has no album.
     */
    @Override
    public void stopRecordLocalMp4(IPCRecordConfig recordConfig, OperationDelegateCallBack successCallBack) {
        // The record config is not used; only the callback reaches the camera.
        stopRecordLocalMp4(successCallBack);
    }

    @Override
    public void disconnectDirect(OperationDelegateCallBack successCallBack) {
        // Identical to disconnect(callback); nothing marks this disconnect as direct.
        disconnect(successCallBack);
    }

    @Override
    public void disconnect(boolean disIpc, boolean keepPlaybackData, OperationDelegateCallBack successCallBack) {
        // keepPlaybackData is dropped; only disIpc reaches the camera.
        disconnect(disIpc, successCallBack);
    }

    @Override
    public void startPlayBack(int year, int month, String day, OperationDelegateCallBack successCallBack, OperationDelegateCallBack finishCallBack) {
        // The day string is parsed as a decimal int, so "07" becomes 7. A non-numeric string
        // throws NumberFormatException before any callback runs.
        startPlayBack(year, month, Integer.parseInt(day), successCallBack, finishCallBack);
    }

    @Override
    public boolean startVideoCapture() {
        // Uses a 640x480 maximum size and a minimum frame rate of 15.
        return startVideoCapture(640, 480, 15);
    }

    /**
     * Empty body; the flag is not kept.
     */
    @Override
    public void setIgnoreAwaking(boolean isIgnore) {
    }

    @Override
    public Object getCameraTag() {
        return cameraTag;
    }

    @Override
    public void setCameraTag(Object cameraTag) {
        this.cameraTag = cameraTag;
    }

    @Override
    public void removeOnP2PCameraListener() {
        // Clears the OnP2PCameraListener by registering null with the camera. Without a camera
        // nothing happens.
        registorOnP2PCameraListener(null);
    }

    @Override
    public int snapshotSilenceV2(String filePath, String fileName) {
        // Returns the camera's int result, or -1360 when there is no camera. snapshotSilence, by
        // contrast, discards the result.
        return mCameraP2P != null ? mCameraP2P.snapshotSilence(filePath, fileName) : -1360;
    }

    @Override
    public void queryRecordTimeSliceByDayV3(int year, int month, int day, OperationDelegateCallBack successCallBack) {
        // The V3 and NoEncryption variants both run the plain per-day query, so the camera sees no
        // difference between them.
        queryRecordTimeSliceByDay(year, month, day, successCallBack);
    }

    @Override
    public void queryRecordTimeSliceByDayNoEncryption(int year, int month, int day, OperationDelegateCallBack successCallBack) {
        queryRecordTimeSliceByDay(year, month, day, successCallBack);
    }

    /**
     * The playback download and fragment delete are not handed on to the IPC SDK camera from this
     * handle: their callbacks fail with -1360. The cloud info requests get no answer, and the
     * playback encryption setting is not kept.
     */
    @Override
    public void startPlayBackDownload(int startTime, int endTime, String playbackDataId, String fileName, OperationDelegateCallBack successCallBack, ProgressCallBack pc, OperationDelegateCallBack finishCallBack) {
        // The failure is reported at once on successCallBack, whether or not a camera exists. pc
        // and finishCallBack are never called.
        successCallBack.onFailure(0, 0, -1360);
    }

    @Override
    public void startPlayBackDownloadNoEncryption(int startTime, int endTime, String playbackDataId, String fileName, OperationDelegateCallBack successCallBack, ProgressCallBack pc, OperationDelegateCallBack finishCallBack) {
        // Gives the same immediate -1360 failure as startPlayBackDownload.
        successCallBack.onFailure(0, 0, -1360);
    }

    @Override
    public void deletePlaybackDataByFragment(String playbackDataId, OperationDelegateCallBack successCallBack, OperationDelegateCallBack failCallBack) {
        // This delete reports on failCallBack, while deletePlaybackDataByDay and deleteAlbumFile
        // report a missing camera on successCallBack.
        failCallBack.onFailure(0, 0, -1360);
    }

    /**
     * Empty body; stringUrlResult is never called.
     */
    @Override
    public void requestCameraInfo(String devId, Business.ResultListener<String> stringUrlResult) {
    }

    /**
     * Empty body; nothing is delivered to config.
     */
    @Override
    public void requestCameraInfo(String devId, ICameraConfig config) {
    }

    /**
     * The flag is not stored, so it has no effect on later playback or download calls.
     */
    @Override
    public void setPlayBackEncryption(boolean isEncryption) {
    }

    /**
     * No business requests are tracked here, so there is nothing to cancel.
     */
    @Override
    public void cancelBusiness() {
    }

    /**
     * Empty body; only destroyP2P forwards a teardown to the camera.
     */
    @Override
    public void destroyCameraBusiness() {
    }

    @Override
    public void setSupportAov(boolean isSupport) {
        // Setters without a callback, such as this one, do nothing when there is no camera and
        // give no sign of it.
        if (mCameraP2P != null) {
            mCameraP2P.setSupportAov(isSupport);
        }
    }

    @Override
    public void connectPlayback() {
        if (mCameraP2P != null) {
            // Without a camera the request is dropped silently.
            mCameraP2P.connectPlayback();
        }
    }

    @Override
    public void destroyP2P() {
        if (mCameraP2P != null) {
            // Forwards the teardown but keeps the reference, so later calls still go to this same
            // ICameraP2P.
            mCameraP2P.destroyP2P();
        }
    }

    @Override
    public void registerSpeakerEchoProcessor(ISpeakerEchoProcessor processor) {
        if (mCameraP2P != null) {
            // The processor reaches the camera only if the camera exists at call time. Registering
            // before createCameraP2P has no effect and is not retried later.
            mCameraP2P.registerSpeakerEchoProcessor(processor);
        }
    }

    @Override
    public void unregisterSpeakerEchoProcessor() {
        if (mCameraP2P != null) {
            mCameraP2P.unregisterSpeakerEchoProcessor();
        }
    }

    @Override
    public void stopPreview(OperationDelegateCallBack callBack) {
        if (mCameraP2P != null) {
            // Follows the usual pattern: forward when the camera exists, otherwise fail the
            // callback with -1360 if one was given.
            mCameraP2P.stopPreview(callBack);
        } else if (callBack != null) {
            callBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void startPlayBack(int year, int month, int day, OperationDelegateCallBack successCallBack, OperationDelegateCallBack finishCallBack) {
        if (mCameraP2P != null) {
            // Without a camera only successCallBack hears of it; finishCallBack is not called.
            mCameraP2P.startPlayBack(year, month, day, successCallBack, finishCallBack);
        } else if (successCallBack != null) {
            successCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void stopPlayBack(OperationDelegateCallBack callBack) {
        if (mCameraP2P != null) {
            mCameraP2P.stopPlayBack(callBack);
        } else if (callBack != null) {
            callBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void pausePlayBack(OperationDelegateCallBack callBack) {
        if (mCameraP2P != null) {
            mCameraP2P.pausePlayBack(callBack);
        } else if (callBack != null) {
            callBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void resumePlayBack(OperationDelegateCallBack callBack) {
        if (mCameraP2P != null) {
            mCameraP2P.resumePlayBack(callBack);
        } else if (callBack != null) {
            callBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void switchChannel(int channel, OperationDelegateCallBack callBack) {
        if (mCameraP2P != null) {
            mCameraP2P.switchChannel(channel, callBack);
        } else if (callBack != null) {
            callBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public boolean startVideoCapture(int maxWidth, int maxHeight, int minFrameRate) {
        // A camera result of zero or more counts as success. Without a camera the result is false.
        return mCameraP2P != null ? mCameraP2P.startVideoCapture(maxWidth, maxHeight, minFrameRate) >= 0 : false;
    }

    @Override
    public void stopVideoCapture() {
        if (mCameraP2P != null) {
            mCameraP2P.stopVideoCapture();
        }
    }

    @Override
    public boolean switchCamera() {
        // Uses the same zero-or-more success rule as startVideoCapture.
        return mCameraP2P != null ? mCameraP2P.switchCamera() >= 0 : false;
    }

    @Override
    public void startAudioTalk(OperationDelegateCallBack callBack) {
        if (mCameraP2P != null) {
            mCameraP2P.startAudioTalk(callBack);
        } else if (callBack != null) {
            callBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void stopAudioTalk(OperationDelegateCallBack callBack) {
        if (mCameraP2P != null) {
            mCameraP2P.stopAudioTalk(callBack);
        } else if (callBack != null) {
            callBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public boolean isTalking() {
        // Returns false when there is no camera.
        return mCameraP2P != null ? mCameraP2P.isTalking() : false;
    }

    @Override
    public void pausePlayBackDownload(OperationDelegateCallBack callBack) {
        if (mCameraP2P != null) {
            mCameraP2P.pausePlayBackDownload(callBack);
        } else if (callBack != null) {
            callBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void resumePlayBackDownload(OperationDelegateCallBack callBack) {
        if (mCameraP2P != null) {
            mCameraP2P.resumePlayBackDownload(callBack);
        } else if (callBack != null) {
            callBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void stopPlayBackDownload(OperationDelegateCallBack callBack) {
        if (mCameraP2P != null) {
            mCameraP2P.stopPlayBackDownload(callBack);
        } else if (callBack != null) {
            callBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void setMute(ICameraP2P.PLAYMODE playMode, int mute, OperationDelegateCallBack callBack) {
        if (mCameraP2P != null) {
            mCameraP2P.setMute(playMode, mute, callBack);
        } else if (callBack != null) {
            callBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void setRecordMute(ICameraP2P.PLAYMODE playMode) {
        if (mCameraP2P != null) {
            mCameraP2P.setRecordMute(playMode);
        }
    }

    @Override
    public int getMute(ICameraP2P.PLAYMODE playMode) {
        // Returns 0 when there is no camera, the same value getMute() gives for LIVE.
        return mCameraP2P != null ? mCameraP2P.getMute(playMode) : 0;
    }

    @Override
    public double getVideoBitRateKbps() {
        // Returns 0 kbps when there is no camera.
        return mCameraP2P != null ? mCameraP2P.getVideoBitRateKbps() : 0;
    }

    @Override
    public void snapshot(String filePath, Context context, ICameraP2P.PLAYMODE playMode, OperationDelegateCallBack successCallBack) {
        if (mCameraP2P != null) {
            mCameraP2P.snapshot(filePath, context, playMode, successCallBack);
        } else if (successCallBack != null) {
            successCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void snapshot(String filePath, String fileName, Context context, OperationDelegateCallBack successCallBack) {
        if (mCameraP2P != null) {
            mCameraP2P.snapshot(filePath, fileName, context, successCallBack);
        } else if (successCallBack != null) {
            successCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void snapshot(String filePath, Context context, ICameraP2P.PLAYMODE playMode, int mode, OperationDelegateCallBack successCallBack) {
        if (mCameraP2P != null) {
            mCameraP2P.snapshot(filePath, context, playMode, mode, successCallBack);
        } else if (successCallBack != null) {
            successCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void startRecordLocalMp4(String filePath, String fileName, Context context, OperationDelegateCallBack successCallBack) {
        if (mCameraP2P != null) {
            // The caller picks the file name here. Both other startRecordLocalMp4 overloads end up
            // in this one.
            mCameraP2P.startRecordLocalMp4(filePath, fileName, context, successCallBack);
        } else if (successCallBack != null) {
            successCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void stopRecordLocalMp4(OperationDelegateCallBack successCallBack) {
        if (mCameraP2P != null) {
            mCameraP2P.stopRecordLocalMp4(successCallBack);
        } else if (successCallBack != null) {
            successCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public boolean isRecording() {
        // Returns false when there is no camera.
        return mCameraP2P != null ? mCameraP2P.isRecording() : false;
    }

    @Override
    public void disconnect(boolean disIpc, OperationDelegateCallBack successCallBack) {
        if (mCameraP2P != null) {
            // Both disconnect overloads report -1360 when there is no camera, instead of treating
            // a missing camera as already disconnected.
            mCameraP2P.disconnect(disIpc, successCallBack);
        } else if (successCallBack != null) {
            successCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void disconnect(OperationDelegateCallBack successCallBack) {
        if (mCameraP2P != null) {
            mCameraP2P.disconnect(successCallBack);
        } else if (successCallBack != null) {
            successCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void startVideoTalk(OperationDelegateCallBack successCallBack) {
        if (mCameraP2P != null) {
            mCameraP2P.startVideoTalk(successCallBack);
        } else if (successCallBack != null) {
            successCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void pauseVideoTalk(OperationDelegateCallBack successCallBack) {
        if (mCameraP2P != null) {
            mCameraP2P.pauseVideoTalk(successCallBack);
        } else if (successCallBack != null) {
            successCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void resumeVideoTalk(OperationDelegateCallBack successCallBack) {
        if (mCameraP2P != null) {
            mCameraP2P.resumeVideoTalk(successCallBack);
        } else if (successCallBack != null) {
            successCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void stopVideoTalk(OperationDelegateCallBack successCallBack) {
        if (mCameraP2P != null) {
            mCameraP2P.stopVideoTalk(successCallBack);
        } else if (successCallBack != null) {
            successCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void setLoudSpeakerStatus(boolean status) {
        if (mCameraP2P != null) {
            mCameraP2P.setLoudSpeakerStatus(status);
        }
    }

    @Override
    public void setHttpProxy(IHttpProxy httpProxy) {
        if (mCameraP2P != null) {
            mCameraP2P.setHttpProxy(httpProxy);
        }
    }

    @Override
    public void setEnableIVA(boolean enable) {
        if (mCameraP2P != null) {
            mCameraP2P.setEnableIVA(enable);
        }
    }

    @Override
    public void setSmartRectFeatures(String features) {
        if (mCameraP2P != null) {
            mCameraP2P.setSmartRectFeatures(features);
        }
    }

    @Override
    public void queryRecordTimeSliceByDay(int year, int month, int day, int param, OperationDelegateCallBack successCallBack) {
        // param is passed through unchanged; the four-argument overload omits it.
        if (mCameraP2P != null) {
            mCameraP2P.queryRecordTimeSliceByDay(year, month, day, param, successCallBack);
        } else if (successCallBack != null) {
            successCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void queryRecordTimeSliceByDay(int year, int month, int day, OperationDelegateCallBack successCallBack) {
        if (mCameraP2P != null) {
            mCameraP2P.queryRecordTimeSliceByDay(year, month, day, successCallBack);
        } else if (successCallBack != null) {
            successCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void queryEventRecordTimeSliceByDay(int year, int month, int day, int type, OperationDelegateCallBack successCallBack) {
        if (mCameraP2P != null) {
            // The event type is passed through unchanged.
            mCameraP2P.queryEventRecordTimeSliceByDay(year, month, day, type, successCallBack);
        } else if (successCallBack != null) {
            successCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void snapshotSilence(String filePath, String fileName) {
        if (mCameraP2P != null) {
            // Any return value from the camera is ignored; snapshotSilenceV2 exposes it.
            mCameraP2P.snapshotSilence(filePath, fileName);
        }
    }

    @Override
    public void snapshotWithConfig(Context context, IPCSnapshotConfig ipcSnapshotConfig, OperationDelegateCallBack operationDelegateCallBack) {
        if (mCameraP2P != null) {
            mCameraP2P.snapshotWithConfig(context, ipcSnapshotConfig, operationDelegateCallBack);
        } else if (operationDelegateCallBack != null) {
            operationDelegateCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public int getCurrentConnectionType() {
        // Returns 0 when there is no camera.
        return mCameraP2P != null ? mCameraP2P.getCurrentConnectionType() : 0;
    }

    @Override
    public void queryRecordDaysByMonth(int year, int month, OperationDelegateCallBack successCallBack) {
        if (mCameraP2P != null) {
            mCameraP2P.queryRecordDaysByMonth(year, month, successCallBack);
        } else if (successCallBack != null) {
            successCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void registerSlicePlayStartListener(OperationDelegateCallBack startSliceCallBack) {
        if (mCameraP2P != null) {
            mCameraP2P.registerSlicePlayStartListener(startSliceCallBack);
        } else if (startSliceCallBack != null) {
            // Without a camera the listener itself receives the -1360 failure, so the missed
            // registration is visible to it.
            startSliceCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void unRegisterSlicePlayStartListener() {
        if (mCameraP2P != null) {
            mCameraP2P.unRegisterSlicePlayStartListener();
        }
    }

    @Override
    public void setVideoClarity(int clarity, OperationDelegateCallBack successCallBack) {
        if (mCameraP2P != null) {
            mCameraP2P.setVideoClarity(clarity, successCallBack);
        } else if (successCallBack != null) {
            successCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void getVideoClarity(OperationDelegateCallBack successCallBack) {
        if (mCameraP2P != null) {
            mCameraP2P.getVideoClarity(successCallBack);
        } else if (successCallBack != null) {
            successCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void startPlayAlbumFile(int clarity, String fileId, String filePath, boolean isHomePage, OperationDelegateCallBack successCallBack, OperationDelegateCallBack failCallBack) {
        if (mCameraP2P != null) {
            // Without a camera only successCallBack gets -1360; failCallBack is not called.
            mCameraP2P.startPlayAlbumFile(clarity, fileId, filePath, isHomePage, successCallBack, failCallBack);
        } else if (successCallBack != null) {
            successCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void pausePlayAlbumFile(OperationDelegateCallBack stopCallBack) {
        if (mCameraP2P != null) {
            mCameraP2P.pausePlayAlbumFile(stopCallBack);
        } else if (stopCallBack != null) {
            stopCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void resumePlayAlbumFile(OperationDelegateCallBack resumeCallBack) {
        if (mCameraP2P != null) {
            mCameraP2P.resumePlayAlbumFile(resumeCallBack);
        } else if (resumeCallBack != null) {
            resumeCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void stopPlayAlbumFile(OperationDelegateCallBack stopCallBack) {
        if (mCameraP2P != null) {
            mCameraP2P.stopPlayAlbumFile(stopCallBack);
        } else if (stopCallBack != null) {
            stopCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void queryAlbumFileIndex(String type, OperationDelegateCallBack callBack) {
        if (mCameraP2P != null) {
            mCameraP2P.queryAlbumFileIndex(type, callBack);
        } else if (callBack != null) {
            callBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void startDownloadAlbumFile(String type, String fileId, String path, boolean isSave, OperationDelegateCallBack callBack, ProgressCallBack pc, FileDownLoadProgressCallBack fdc, FileDownloadFinishCallBack finishCallBack) {
        if (mCameraP2P != null) {
            // All four callbacks go to the camera. Without a camera only callBack hears the -1360
            // failure, and pc, fdc and finishCallBack get nothing.
            mCameraP2P.startDownloadAlbumFile(type, fileId, path, isSave, callBack, pc, fdc, finishCallBack);
        } else if (callBack != null) {
            callBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void cancelDownloadAlbumFile(OperationDelegateCallBack callBack) {
        if (mCameraP2P != null) {
            mCameraP2P.cancelDownloadAlbumFile(callBack);
        } else if (callBack != null) {
            callBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void deleteAlbumFile(String ids, String uuid, OperationDelegateCallBack successCallBack, OperationDelegateCallBack failCallBack) {
        if (mCameraP2P != null) {
            // Without a camera the failure goes to successCallBack, not failCallBack.
            mCameraP2P.deleteAlbumFile(ids, uuid, successCallBack, failCallBack);
        } else if (successCallBack != null) {
            successCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void deletePlaybackDataByDay(String time, OperationDelegateCallBack successCallBack, OperationDelegateCallBack failCallBack) {
        if (mCameraP2P != null) {
            // Without a camera the failure goes to successCallBack, not failCallBack.
            mCameraP2P.deletePlaybackDataByDay(time, successCallBack, failCallBack);
        } else if (successCallBack != null) {
            successCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public String getDayKey() {
        // Returns null when there is no camera, so callers must handle null.
        return mCameraP2P != null ? mCameraP2P.getDayKey() : null;
    }

    @Override
    public String getMonthKey() {
        // Returns null when there is no camera, like getDayKey.
        return mCameraP2P != null ? mCameraP2P.getMonthKey() : null;
    }

    @Override
    public void setAudioEffect(int openEffect) {
        if (mCameraP2P != null) {
            mCameraP2P.setAudioEffect(openEffect);
        }
    }

    @Override
    public void setPlayBackSpeed(int index, OperationDelegateCallBack operationDelegateCallBack) {
        if (mCameraP2P != null) {
            // The speed index is passed unchanged; nothing here checks its range.
            mCameraP2P.setPlayBackSpeed(index, operationDelegateCallBack);
        } else if (operationDelegateCallBack != null) {
            operationDelegateCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void setDeviceFeatures(String featuresJason) {
        // The JSON text is passed as is; nothing here parses or checks it.
        if (mCameraP2P != null) {
            mCameraP2P.setDeviceFeatures(featuresJason);
        }
    }

    @Override
    public void registorOnP2PCameraListener(OnP2PCameraListener listener) {
        if (mCameraP2P != null) {
            // Only forwards the listener. With no camera it is not kept, so a listener registered
            // before createCameraP2P is lost and must be registered again.
            mCameraP2P.registorOnP2PCameraListener(listener);
        }
    }

    @Override
    public void registerP2PCameraListener(AbsP2pCameraListener listener) {
        if (mCameraP2P != null) {
            // Same as above: without a camera the listener is neither kept nor reported as lost.
            mCameraP2P.registerP2PCameraListener(listener);
        }
    }

    @Override
    public void removeOnP2PCameraListener(AbsP2pCameraListener listener) {
        if (mCameraP2P != null) {
            mCameraP2P.removeOnP2PCameraListener(listener);
        }
    }

    @Override
    public void sendAudioTalkData(byte[] data, int length) {
        if (mCameraP2P != null) {
            // data and length go to the camera unchanged. With no camera the audio is dropped.
            mCameraP2P.sendAudioTalkData(data, length);
        }
    }

    @Override
    public void enableAudioAEC(boolean isOpen, OperationDelegateCallBack successCallBack) {
        if (mCameraP2P != null) {
            // The three audio processing toggles (AEC, AGC and NS) share the forward-or-fail
            // pattern. Each reports -1360 when there is no camera.
            mCameraP2P.enableAudioAEC(isOpen, successCallBack);
        } else if (successCallBack != null) {
            successCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void enableAudioAGC(boolean isOpen, OperationDelegateCallBack successCallBack) {
        if (mCameraP2P != null) {
            mCameraP2P.enableAudioAGC(isOpen, successCallBack);
        } else if (successCallBack != null) {
            successCallBack.onFailure(0, 0, -1360);
        }
    }

    @Override
    public void enableAudioNS(boolean isOpen, OperationDelegateCallBack successCallBack) {
        if (mCameraP2P != null) {
            mCameraP2P.enableAudioNS(isOpen, successCallBack);
        } else if (successCallBack != null) {
            successCallBack.onFailure(0, 0, -1360);
        }
    }
}
