/*
 * Declares the operations a caller drives one P2P camera through: setting it up from a
 * ConfigCameraBean, connecting, then live preview, playback of recorded days, album files, audio
 * and video talk, snapshots and local MP4 recording. Most operations report through
 * OperationDelegateCallBack arguments. Several also return an int code directly. A few, such as
 * isConnecting, isTalking, isRecording and getMute, are plain queries with no callback. PLAYMODE
 * picks whether a per-stream call acts on the live stream or on playback.
 */
package com.calverex.smart.camera.ipccamerasdk.p2p;

import android.content.Context;

import com.calverex.smart.android.camera.sdk.bean.IPCSnapshotConfig;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.AbsP2pCameraListener;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.FileDownLoadProgressCallBack;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.FileDownloadFinishCallBack;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.ISpeakerEchoProcessor;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OnP2PCameraListener;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.ProgressCallBack;
import com.calverex.smart.camera.ipccamerasdk.bean.ConfigCameraBean;
import com.calverex.smart.camera.ipccamerasdk.bean.PlayBackDownloadParam;
import com.calverex.smart.camera.ipccamerasdk.http.IHttpProxy;

import java.util.concurrent.Executor;

/**
 * One camera of the IPC SDK (IPCThingP2PCamera implements it over the native camera engine): it is
 * created for a device, connects over P2P, previews, records, snapshots and talks. Error code -1360
 * means the camera was not created.
 */
public interface ICameraP2P {
    /**
     * Taken by setMute, setRecordMute, getMute and two of the snapshot overloads to choose the
     * stream they act on.
     */
    enum PLAYMODE {
        LIVE,
        PLAYBACK
    }

    /**
     * Settings come in one ConfigCameraBean; the deprecated overload further down takes a client
     * type and varargs strings instead.
     */
    void createDevice(OperationDelegateCallBack operationCallBack, ConfigCameraBean configCameraBean);

    /**
     * The outcome goes to the callback rather than a return value; connect2 and a deprecated
     * varargs overload take the same callback type.
     */
    void connect(OperationDelegateCallBack operationCallBack);

    /**
     * The view is typed as Object, so the signature itself does not limit what an implementation
     * is handed.
     */
    void generateCameraView(Object cameraView);

    boolean isConnecting();

    /**
     * Callers can submit work to the Executor this returns instead of running it on their own
     * thread.
     */
    Executor getExecutor();


    void setSupportAov(boolean isSupport);
    void connectPlayback();
    void destroyP2P();
    void registerSpeakerEchoProcessor(ISpeakerEchoProcessor processor);
    void unregisterSpeakerEchoProcessor();
    void startPreview(int mode, OperationDelegateCallBack callBack);
    void startPreview(OperationDelegateCallBack callBack);
    /**
     * Unlike the startPreview overloads, this returns an int code as well as taking a callback.
     */
    int stopPreview(OperationDelegateCallBack callBack);
    /**
     * A recorded day is named by year, month and day, with separate success and finish callbacks.
     */
    void startPlayBack(int year, int month, int day, OperationDelegateCallBack successCallBack, OperationDelegateCallBack finishCallBack);
    void stopPlayBack(OperationDelegateCallBack callBack);
    void pausePlayBack(OperationDelegateCallBack callBack);
    void resumePlayBack(OperationDelegateCallBack callBack);
    void switchChannel(int channel, OperationDelegateCallBack callBack);
    /**
     * Bounded by a maximum width and height and a minimum frame rate; the result is an int code,
     * with no callback.
     */
    int startVideoCapture(int maxWidth, int maxHeight, int minFrameRate);
    int stopVideoCapture();
    int switchCamera();
    void startAudioTalk(OperationDelegateCallBack callBack);
    int stopAudioTalk(OperationDelegateCallBack callBack);
    boolean isTalking();
    void pausePlayBackDownload(OperationDelegateCallBack callBack);
    void resumePlayBackDownload(OperationDelegateCallBack callBack);
    void stopPlayBackDownload(OperationDelegateCallBack callBack);
    /**
     * Mute is passed as an int rather than a boolean, and getMute returns it in the same int form
     * for each PLAYMODE.
     */
    void setMute(PLAYMODE playMode, int mute, OperationDelegateCallBack callBack);
    void setRecordMute(PLAYMODE playMode);
    int getMute(PLAYMODE playMode);
    double getVideoBitRateKbps();
    /**
     * The three snapshot overloads differ in whether they take a file name, a PLAYMODE and an
     * extra int mode; all three return an int code and take a callback.
     */
    int snapshot(String filePath, Context context, PLAYMODE playMode, OperationDelegateCallBack successCallBack);
    int snapshot(String filePath, String fileName, Context context, OperationDelegateCallBack successCallBack);
    int snapshot(String filePath, Context context, PLAYMODE playMode, int mode, OperationDelegateCallBack successCallBack);
    int startRecordLocalMp4(String filePath, String fileName, Context context, OperationDelegateCallBack successCallBack);
    int stopRecordLocalMp4(OperationDelegateCallBack successCallBack);
    boolean isRecording();
    /**
     * disIpc is the only thing this overload takes beyond disconnect(callback).
     */
    void disconnect(boolean disIpc, OperationDelegateCallBack successCallBack);
    void disconnect(OperationDelegateCallBack successCallBack);
    void startVideoTalk(OperationDelegateCallBack successCallBack);
    void pauseVideoTalk(OperationDelegateCallBack successCallBack);
    void resumeVideoTalk(OperationDelegateCallBack successCallBack);
    void stopVideoTalk(OperationDelegateCallBack successCallBack);
    void setLoudSpeakerStatus(boolean status);
    void setHttpProxy(IHttpProxy httpProxy);
    void setEnableIVA(boolean enable);
    void setSmartRectFeatures(String features);
    /**
     * The overload with param adds one int that the plain year-month-day form lacks.
     */
    void queryRecordTimeSliceByDay(int year, int month, int day, int param, OperationDelegateCallBack successCallBack);
    void queryRecordTimeSliceByDay(int year, int month, int day, OperationDelegateCallBack successCallBack);
    void queryEventRecordTimeSliceByDay(int year, int month, int day, int type, OperationDelegateCallBack successCallBack);
    /**
     * Takes no callback, unlike the other snapshot methods, so the int return is its only result.
     */
    int snapshotSilence(String filePath, String fileName);
    /**
     * Options come in an IPCSnapshotConfig rather than as separate arguments.
     */
    int snapshotWithConfig(Context context, IPCSnapshotConfig ipcSnapshotConfig, OperationDelegateCallBack operationDelegateCallBack);
    int getCurrentConnectionType();
    void queryRecordDaysByMonth(int year, int month, OperationDelegateCallBack successCallBack);
    void registerSlicePlayStartListener(OperationDelegateCallBack startSliceCallBack);
    void unRegisterSlicePlayStartListener();
    void setVideoClarity(int clarity, OperationDelegateCallBack successCallBack);
    void getVideoClarity(OperationDelegateCallBack successCallBack);
    /**
     * Takes separate success and failure callbacks, as deleteAlbumFile and deletePlaybackDataByDay
     * also do.
     */
    void startPlayAlbumFile(int clarity, String fileId, String filePath, boolean isHomePage, OperationDelegateCallBack successCallBack, OperationDelegateCallBack failCallBack);
    void pausePlayAlbumFile(OperationDelegateCallBack stopCallBack);
    void resumePlayAlbumFile(OperationDelegateCallBack resumeCallBack);
    void stopPlayAlbumFile(OperationDelegateCallBack stopCallBack);
    void queryAlbumFileIndex(String type, OperationDelegateCallBack callBack);
    /**
     * Takes four callbacks: an OperationDelegateCallBack, a ProgressCallBack, a
     * FileDownLoadProgressCallBack and a FileDownloadFinishCallBack; cancelDownloadAlbumFile takes
     * only a callback.
     */
    void startDownloadAlbumFile(String type, String fileId, String path, boolean isSave, OperationDelegateCallBack callBack, ProgressCallBack pc, FileDownLoadProgressCallBack fdc, FileDownloadFinishCallBack finishCallBack);
    void cancelDownloadAlbumFile(OperationDelegateCallBack callBack);
    void deleteAlbumFile(String ids, String uuid, OperationDelegateCallBack successCallBack, OperationDelegateCallBack failCallBack);
    void deletePlaybackDataByDay(String time, OperationDelegateCallBack successCallBack, OperationDelegateCallBack failCallBack);
    String getDayKey();
    String getMonthKey();
    void setAudioEffect(int openEffect);
    void setPlayBackSpeed(int index, OperationDelegateCallBack operationDelegateCallBack);
    /**
     * The features come in as one JSON string, as setSmartRectFeatures also takes a single String.
     */
    void setDeviceFeatures(String featuresJason);
    /**
     * Takes an OnP2PCameraListener. registerP2PCameraListener takes the AbsP2pCameraListener type
     * that removeOnP2PCameraListener(listener) removes. The no-argument removeOnP2PCameraListener
     * further down names no listener.
     */
    void registorOnP2PCameraListener(OnP2PCameraListener listener);
    void registerP2PCameraListener(AbsP2pCameraListener listener);
    void removeOnP2PCameraListener(AbsP2pCameraListener listener);
    /**
     * The length is passed separately from the byte array.
     */
    void sendAudioTalkData(byte[] data, int length);
    /**
     * AEC, AGC and NS each have their own enable call, each with its own callback.
     */
    void enableAudioAEC(boolean isOpen, OperationDelegateCallBack successCallBack);
    void enableAudioAGC(boolean isOpen, OperationDelegateCallBack successCallBack);
    void enableAudioNS(boolean isOpen, OperationDelegateCallBack successCallBack);

    boolean getLinkedToNvr();
    void destroyCameraView();
    void deAllModules();
    void connect2(OperationDelegateCallBack operationCallBack);
    /**
     * Marked deprecated; connect(callback) takes no extra strings.
     */
    @Deprecated
    void connect(OperationDelegateCallBack operationCallBack, String... parms);
    @Deprecated
    void createDevice(OperationDelegateCallBack operationCallBack, int clientType, String... parms);
    void removeOnP2PCameraListener();
    void isEchoData(boolean isEchoData);
    void setEchoData(boolean isEchoData);
    /**
     * Needs the sub-device id, the NVR id, channel and session numbers, a password and a protocol
     * string; unLinkToNvr takes no arguments.
     */
    void linkToNvr(String subDid, String nvrDid, int channelId, int sessionId, String pwd, String corsProtocolStr, OperationDelegateCallBack callBack);
    void unLinkToNvr();
    /**
     * This overload adds rotateMode. startRecordLocalMp4WithoutAudio and startRecordWithFilePath
     * also return an int code.
     */
    int startRecordLocalMp4(String filePath, String fileName, Context context, int rotateMode, OperationDelegateCallBack callBack);
    int startRecordLocalMp4WithoutAudio(String filePath, String recordName, Context context);
    int startRecordWithFilePath(String filePath, String fileName, OperationDelegateCallBack callBack);
    /**
     * Time fragments come as a JSON string, together with a start playTime, a mode and an
     * encryption flag.
     */
    void startPlayBack(int playTime, int mode, String jsonTimeFragments, boolean encryption, OperationDelegateCallBack callBack, OperationDelegateCallBack finishCallBack);
    void startPlayBackWithEncryption(int start, int end, int playTime, OperationDelegateCallBack callBack, OperationDelegateCallBack finishCallBack);
    /**
     * All settings come in one PlayBackDownloadParam, with no callback argument, whereas the
     * pause, resume and stop download calls each take one.
     */
    void startPlayBackDownload(PlayBackDownloadParam playBackDownloadParam);
    void deletePlaybackDataByFragments(String fragments, OperationDelegateCallBack callBack, OperationDelegateCallBack finishCallBack);
    void downloadPlaybackEventImage(int index, int group, String storePlace, String absoluteFilePath, OperationDelegateCallBack callBack);
    /**
     * V3 takes the encryption choice as a boolean; the WithEncryption variant below takes none.
     */
    void queryRecordTimeSliceByDayV3(int year, int month, int day, boolean encryption, OperationDelegateCallBack callBack);
    void queryRecordTimeSliceByDayWithEncryption(int year, int month, int day, OperationDelegateCallBack callBack);
}
