/*
 * Declares the control surface for one camera session over P2P: connecting and disconnecting, live
 * preview, playback of recordings by day, audio and video talk, local snapshots and MP4 recording,
 * album file playback and download, and listener registration. Many operations report back through
 * OperationDelegateCallBack rather than a return value, with extra progress or finish callbacks
 * for downloads and playback. A few queries such as isTalking, isRecording and getMute answer
 * synchronously. The type parameter T is used only by generateCameraView, which takes a view of
 * that type.
 */
package com.calverex.smart.camera.middleware.p2p;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.RequiresPermission;

import com.calverex.smart.android.camera.sdk.annotation.OpenApi;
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
import com.calverex.smart.camera.ipccamerasdk.http.IHttpProxy;
import com.calverex.smart.camera.ipccamerasdk.p2p.ICameraP2P;

import java.util.concurrent.Executor;

@Keep
public interface IThingSmartCameraP2P<T> {
    /**
     * Connect automatically
     */
    int CONNECT_MODE_AUTO = 0;

    /**
     * Connect through internet
     */
    int CONNECT_MODE_FROM_INTERNET = 1;

    /**
     * Connect through local
     */
    int CONNECT_MODE_FROM_LOCAL = 2;

    /**
     * unknown connection type
     */
    int ThingCameraConnectionTypeUnknown = 0;

    /**
     * p2p connect
     */
    int ThingCameraConnectionTypeP2P = 1;

    /**
     * relay connect
     */
    int ThingCameraConnectionTypeRelay = 2;

    void setSupportAov(boolean isSupport);

    void clearReferenceCount();

    @OpenApi
    void generateCameraView(T view);

    void connectPlayback();

    @OpenApi
    void destroyP2P();

    /**
     * register speaker echo processor
     */
    @OpenApi
    void registerSpeakerEchoProcessor(ISpeakerEchoProcessor processor);

    /**
     * unregister speaker echo processor
     */
    @OpenApi
    void unregisterSpeakerEchoProcessor();

    /**
     * Only this overload takes a mode int; the other startPreview takes just the callback.
     */
    @OpenApi
    void startPreview(int mode, OperationDelegateCallBack callBack);

    void startPreview(OperationDelegateCallBack callBack);

    @OpenApi
    void stopPreview(OperationDelegateCallBack callBack);

    /**
     * Differs from the next overload only in passing the day as a String; both take separate
     * success and finish callbacks.
     */
    void startPlayBack(int year, int month, String day, OperationDelegateCallBack successCallBack, OperationDelegateCallBack finishCallBack);

    @OpenApi
    void startPlayBack(int year, int month, int day, OperationDelegateCallBack successCallBack, OperationDelegateCallBack finishCallBack);

    @OpenApi
    void stopPlayBack(OperationDelegateCallBack callBack);

    @OpenApi
    void pausePlayBack(OperationDelegateCallBack callBack);

    @OpenApi
    void resumePlayBack(OperationDelegateCallBack callBack);

    void switchChannel(int channel, OperationDelegateCallBack callBack);

    @OpenApi
    @MainThread
    @RequiresPermission("android.permission.CAMERA")
    boolean startVideoCapture();

    /**
     * Same requirements as the overload above, with limits on capture width and height and a
     * minimum frame rate.
     */
    @MainThread
    @RequiresPermission("android.permission.CAMERA")
    boolean startVideoCapture(int maxWidth, int maxHeight, int minFrameRate);

    @OpenApi
    void stopVideoCapture();

    /**
     * Main-thread only, but unlike startVideoCapture it carries no camera permission annotation.
     */
    @OpenApi
    @MainThread
    boolean switchCamera();

    /**
     * Audio-only talk; startVideoTalk with its pause, resume and stop methods forms a separate set
     * below.
     */
    @OpenApi
    void startAudioTalk(OperationDelegateCallBack callBack);

    @OpenApi
    void stopAudioTalk(OperationDelegateCallBack callBack);

    boolean isTalking();

    /**
     * Pause, resume and stop for playback downloads, which themselves start through
     * startPlayBackDownload.
     */
    void pausePlayBackDownload(OperationDelegateCallBack callBack);

    void resumePlayBackDownload(OperationDelegateCallBack callBack);

    void stopPlayBackDownload(OperationDelegateCallBack callBack);

    @Deprecated
    void setMute(ICameraP2P.PLAYMODE playMode, int mute, OperationDelegateCallBack callBack);

    @Deprecated
    void setRecordMute(ICameraP2P.PLAYMODE playMode);

    /**
     * Mute setter without a PLAYMODE argument, unlike the deprecated overload above.
     */
    @OpenApi
    void setMute(int mute, OperationDelegateCallBack callBack);

    /**
     * get p2p camera current status
     */
    CameraStatus getCameraStatus();

    /**
     * set p2p camera status change callback listener
     */
    void setCameraStatusUpdateCallback(ICameraStatusUpdateCallback callback);


    void setIgnoreAwaking(boolean isIgnore);

    /**
     * @deprecated use {@link #getMute()} instead
     */
    @Deprecated
    int getMute(ICameraP2P.PLAYMODE playMode);

    /**
     * Named as the replacement by the deprecated getMute(PLAYMODE); it takes no play mode.
     */
    int getMute();

    double getVideoBitRateKbps();

    Object getCameraTag();

    void setCameraTag(Object cameraTag);

    /**
     * Named as the replacement by the deprecated PLAYMODE overload below; the other overloads add
     * a file name, or a play mode plus a mode int.
     */
    @OpenApi
    void snapshot(String filePath, Context context, OperationDelegateCallBack successCallBack);

    /**
     * use {@link #snapshot(String, Context, OperationDelegateCallBack)} instead
     */
    @Deprecated
    void snapshot(String filePath, Context context, ICameraP2P.PLAYMODE playMode, OperationDelegateCallBack successCallBack);

    void snapshot(String filePath, String fileName, Context context, OperationDelegateCallBack successCallBack);

    void snapshot(String filePath, Context context, ICameraP2P.PLAYMODE playMode, int mode, OperationDelegateCallBack successCallBack);


    void startRecordLocalMp4(String filePath, Context context, int mode, OperationDelegateCallBack successCallBack);

    @OpenApi
    void startRecordLocalMp4(String filePath, Context context, OperationDelegateCallBack successCallBack);

    void startRecordLocalMp4(String filePath, String fileName, Context context, OperationDelegateCallBack successCallBack);


    @OpenApi
    void stopRecordLocalMp4(OperationDelegateCallBack successCallBack);

    void stopRecordLocalMp4(IPCRecordConfig recordConfig, OperationDelegateCallBack successCallBack);

    /**
     * Synchronous query, in contrast to the callback-based recording calls above.
     */
    boolean isRecording();

    /**
     * Several connect paths exist: by devId alone, with a specified channel, with a
     * CameraInfoBean, with an exchange-P2P-info flag, plus connectWithDevId; each reports through
     * the given callback.
     */
    @OpenApi
    void connect(String devId, OperationDelegateCallBack successCallBack);


    void connectWithDevId(String devId, OperationDelegateCallBack successCallBack);

    /**
     * connect device
     *
     * @param devId            devId
     * @param specifiedChannel specified channel id
     * @param successCallBack  success call back
     */
    @OpenApi
    void connect(String devId, int specifiedChannel, OperationDelegateCallBack successCallBack);

    /**
     * connect device
     *
     * @param devId           devId
     * @param cameraInfoBean  camera info
     * @param successCallBack success call back
     */
    void connect(String devId, CameraInfoBean cameraInfoBean, OperationDelegateCallBack successCallBack);

    /**
     * connect device
     *
     * @param devId           devId
     * @param exchangeP2PInfo whether to exchange p2p info
     * @param successCallBack success call back
     */
    void connect(String devId, boolean exchangeP2PInfo, OperationDelegateCallBack successCallBack);

    /**
     * Single-flag form; the three-argument overload below also decides whether playback data is
     * kept.
     */
    void disconnect(boolean disIpc, OperationDelegateCallBack successCallBack);

    @OpenApi
    void disconnect(OperationDelegateCallBack successCallBack);

    /**
     * disconnect devices directly
     */
    void disconnectDirect(OperationDelegateCallBack successCallBack);

    /**
     * disconnect devices
     *
     * @param disIpc           session will be release，true：release，false：don't release
     * @param keepPlaybackData playback data，true：keep，false：clear
     */
    void disconnect(boolean disIpc, boolean keepPlaybackData, OperationDelegateCallBack successCallBack);

    /**
     * Two forms of the same query: this one returns a boolean at once, the overload below answers
     * through a callback.
     */
    boolean isConnecting();

    void isConnecting(OperationDelegateCallBack successCallBack);

    /**
     * request Camera Information
     *
     * @param devId           devID
     * @param stringUrlResult listener
     */
    void requestCameraInfo(String devId, Business.ResultListener<String> stringUrlResult);

    /**
     * @deprecated use {@link #requestCameraInfo(String, Business.ResultListener)} instead
     */
    @Deprecated
    void requestCameraInfo(String devId, ICameraConfig config);


    @OpenApi
    void startVideoTalk(OperationDelegateCallBack successCallBack);

    @OpenApi
    void pauseVideoTalk(OperationDelegateCallBack successCallBack);

    @OpenApi
    void resumeVideoTalk(OperationDelegateCallBack successCallBack);

    @OpenApi
    void stopVideoTalk(OperationDelegateCallBack successCallBack);

    @OpenApi
    void setLoudSpeakerStatus(boolean status);

    void setHttpProxy(IHttpProxy httpProxy);

    @OpenApi
    void setEnableIVA(boolean enable);

    void setSmartRectFeatures(String features);

    /**
     * Day queries come in several variants: this one adds an extra int param, others are named V3
     * and NoEncryption, and the event variant adds a type filter.
     */
    void queryRecordTimeSliceByDay(int year, int month, int day, int param,
                                   OperationDelegateCallBack successCallBack);

    @OpenApi
    void queryRecordTimeSliceByDay(int year, int month, int day, OperationDelegateCallBack successCallBack);

    void queryRecordTimeSliceByDayV3(int year, int month, int day,
                                     OperationDelegateCallBack successCallBack);

    void queryRecordTimeSliceByDayNoEncryption(int year, int month, int day,
                                               OperationDelegateCallBack successCallBack);

    void queryEventRecordTimeSliceByDay(int year, int month, int day, int type,
                                        OperationDelegateCallBack successCallBack);

    /**
     * Unlike the other snapshot methods these take no Context or callback; the V2 form returns an
     * int, the other returns nothing.
     */
    int snapshotSilenceV2(String filePath, String fileName);

    void snapshotSilence(String filePath, String fileName);

    void snapshotWithConfig(Context context, IPCSnapshotConfig ipcSnapshotConfig, OperationDelegateCallBack operationDelegateCallBack);

    /**
     * Returns a plain int; constants named for unknown, P2P and relay connections are declared
     * above.
     */
    @OpenApi
    int getCurrentConnectionType();

    @OpenApi
    void queryRecordDaysByMonth(int year, int month, OperationDelegateCallBack successCallBack);

    /**
     * Pairs with unRegisterSlicePlayStartListener, which takes no argument.
     */
    void registerSlicePlayStartListener(OperationDelegateCallBack startSliceCallBack);

    void unRegisterSlicePlayStartListener();

    void cancelBusiness();

    Executor getExecutor();

    void setSync(Executor executor);

    /**
     * startTime and endTime are ints and playbackDataId names the recording; besides the success
     * and finish callbacks, ProgressCallBack reports progress. The NoEncryption variant below
     * takes the same arguments.
     */
    void startPlayBackDownload(int startTime, int endTime, String playbackDataId, String fileName,
                               OperationDelegateCallBack successCallBack, ProgressCallBack pc, OperationDelegateCallBack finishCallBack);

    void startPlayBackDownloadNoEncryption(int startTime, int endTime, String playbackDataId, String fileName,
                                           OperationDelegateCallBack successCallBack, ProgressCallBack pc, OperationDelegateCallBack finishCallBack);

    /**
     * Setting and reading clarity are both asynchronous: getVideoClarity returns nothing and
     * answers through its callback.
     */
    @OpenApi
    void setVideoClarity(int clarity, OperationDelegateCallBack successCallBack);

    @OpenApi
    void getVideoClarity(OperationDelegateCallBack successCallBack);


    /**
     * Album playback takes separate success and fail callbacks; pause, resume and stop each take a
     * single callback.
     */
    void startPlayAlbumFile(int clarity, String fileId, String filePath, boolean isHomePage,
                            OperationDelegateCallBack successCallBack,
                            OperationDelegateCallBack failCallBack);


    void pausePlayAlbumFile(OperationDelegateCallBack stopCallBack);

    void resumePlayAlbumFile(OperationDelegateCallBack resumeCallBack);

    void stopPlayAlbumFile(OperationDelegateCallBack stopCallBack);

    void queryAlbumFileIndex(String type, OperationDelegateCallBack callBack);

    /**
     * The broadest download call: one OperationDelegateCallBack plus progress, file progress and
     * finish callbacks, with isSave passed as a plain flag alongside the path.
     */
    void startDownloadAlbumFile(String type, String fileId, String path, boolean isSave,
                                OperationDelegateCallBack callBack,
                                ProgressCallBack pc, FileDownLoadProgressCallBack fdc, FileDownloadFinishCallBack finishCallBack);

    void cancelDownloadAlbumFile(OperationDelegateCallBack callBack);

    /**
     * ids is one String, not a list; success and failure go to separate callbacks, as in both
     * deletePlaybackData calls below.
     */
    void deleteAlbumFile(String ids, String uuid, OperationDelegateCallBack successCallBack, OperationDelegateCallBack failCallBack);

    void deletePlaybackDataByFragment(String playbackDataId, OperationDelegateCallBack successCallBack, OperationDelegateCallBack failCallBack);

    /**
     * time is a String here, while the day queries take int year, month and day.
     */
    void deletePlaybackDataByDay(String time, OperationDelegateCallBack successCallBack, OperationDelegateCallBack failCallBack);

    void destroyCameraBusiness();

    String getDayKey();

    String getMonthKey();

    void setAudioEffect(int openEffect);

    @OpenApi
    void setPlayBackSpeed(int index, OperationDelegateCallBack operationDelegateCallBack);

    void setDeviceFeatures(String featuresJason);

    void setPlayBackEncryption(boolean isEncryption);

    /**
     * Deprecated hook taking OnP2PCameraListener; the non-deprecated registerP2PCameraListener
     * takes an AbsP2pCameraListener.
     */
    @Deprecated
    void registorOnP2PCameraListener(OnP2PCameraListener listener);

    /**
     * use {@link #removeOnP2PCameraListener(AbsP2pCameraListener)} instead
     */
    @Deprecated
    void removeOnP2PCameraListener();

    /**
     * @param listener throught which, ipc report data or ipc status will be update ,suggest to remove it to avoid memory
     *                 leak
     */
    @OpenApi
    void registerP2PCameraListener(AbsP2pCameraListener listener);

    /**
     * Counterpart of registerP2PCameraListener; the deprecated no-argument
     * removeOnP2PCameraListener points here.
     */
    @OpenApi
    void removeOnP2PCameraListener(AbsP2pCameraListener listener);

    @OpenApi
    void sendAudioTalkData(byte[] data, int length);

    /**
     * The AEC, AGC and NS switches share one shape: an isOpen flag and a callback.
     */
    void enableAudioAEC(boolean isOpen, OperationDelegateCallBack successCallBack);

    void enableAudioAGC(boolean isOpen, OperationDelegateCallBack successCallBack);

    void enableAudioNS(boolean isOpen, OperationDelegateCallBack successCallBack);

}
