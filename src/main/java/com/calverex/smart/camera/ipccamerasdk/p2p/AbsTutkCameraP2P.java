/*
 * Gives the camera P2P interface a base of no-op defaults, so a subclass overrides only the album,
 * playback-download, NVR, talk, audio-processing and capture operations it supports. Two overloads
 * forward to a sibling, so overriding the shorter form changes both: removeOnP2PCameraListener
 * with a listener calls the no-argument form, and disconnect with a flag calls
 * disconnect(callBack). Every other void method has an empty body and never invokes the callbacks
 * passed to it. Value-returning methods report fixed results: -1 for the int operations, 0 for
 * bitrate, null for the executor and false for NVR linkage.
 */
package com.calverex.smart.camera.ipccamerasdk.p2p;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.AbsP2pCameraListener;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.FileDownLoadProgressCallBack;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.FileDownloadFinishCallBack;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.ISpeakerEchoProcessor;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OnP2PCameraListener;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.ProgressCallBack;
import com.calverex.smart.camera.ipccamerasdk.bean.PlayBackDownloadParam;
import com.calverex.smart.camera.ipccamerasdk.http.IHttpProxy;

import java.util.concurrent.Executor;

/**
 * p2p 抽象接口，主要声明一些 小维度的TUTK能力
 */
@Keep
public abstract class AbsTutkCameraP2P implements ICameraP2P {
    /**
     * 查询相册文件索引
     */
    public void queryAlbumFileIndex(final String datePrefix, final OperationDelegateCallBack callBack) {

    }

    /**
     * None of the four callbacks fire in this default, so a caller waiting for progress or
     * completion hears nothing unless a subclass overrides this.
     */
    public void startDownloadAlbumFile(final String fileName, final String filePath, final String absPath,
                                      final boolean isOverride, final OperationDelegateCallBack callBack,
                                      final ProgressCallBack progressCallBack, final FileDownLoadProgressCallBack fileDownLoadProgressCallBack,
                                       final FileDownloadFinishCallBack downloadFinishCallBack) {

    }

    public  void cancelDownloadAlbumFile(final OperationDelegateCallBack callBack) {

    }

    /**
     * Start and end are reported through separate callbacks; the default calls neither, so only an
     * override decides when each fires.
     */
    public  void  startPlayAlbumFile(int start_time, String fileName, String filePath, boolean isVideo,
                                     OperationDelegateCallBack startCallBack, OperationDelegateCallBack endCallBack) {

    }

    public  void stopPlayAlbumFile(final OperationDelegateCallBack callBack) {

    }

    public  void resumePlayAlbumFile(final OperationDelegateCallBack callBack) {

    }

    public  void pausePlayAlbumFile(final OperationDelegateCallBack callBack) {

    }

    /**
     * Takes two callbacks; the default uses neither, so an override alone decides what each one
     * reports.
     */
    public  void deleteAlbumFile(String fileName, String filePath,final OperationDelegateCallBack callBack, final OperationDelegateCallBack callBack1) {

    }

    public void switchChannel(int channel, OperationDelegateCallBack callBack) {

    }

    /**
     * 开始回播数据下载
     *
     * @param param 下载参数
     */
    public void startPlayBackDownload(PlayBackDownloadParam param) {

    }

    /**
     * 停止回播数据下载
     *
     * @param callBack 回调函数
     */
    public void stopPlayBackDownload(final OperationDelegateCallBack callBack) {

    }

    /**
     * 暂停回播数据下载
     *
     * @param callBack 回调函数
     */
    public void pausePlayBackDownload(final OperationDelegateCallBack callBack) {

    }

    /**
     * 恢复回播数据下载
     *
     * @param callBack 回调函数
     */
    public void resumePlayBackDownload(final OperationDelegateCallBack callBack) {

    }

    /**
     * @param enable 是否启用设备特性中的智能侦测
     */
    public void setEnableIVA(boolean enable) {

    }

    //EchoData数据到达回调接口
    @Override
    public void  isEchoData(boolean isEcho) {

    }

    @Override
    public void  setEchoData(boolean hasData) {

    }


    /**
     * The proxy is not stored here, so setting it has no effect on a subclass that does not
     * override this.
     */
    public void setHttpProxy(IHttpProxy proxy) {

    }

    /**
     * 设置开关回声消除模块.
     */
    public void enableAudioAEC(boolean enable,final OperationDelegateCallBack callBack) {
    }

    /**
     * 设置开关 自动增益模块
     */
    public void enableAudioAGC(boolean enable,final OperationDelegateCallBack callBack) {
    }

    /**
     * 设置开关降噪算法模块.
     */
    public void enableAudioNS(boolean enable,final OperationDelegateCallBack callBack) {
    }

    /**
     * 发送语音包
     */
    public void sendAudioTalkData(byte[] data,int len) {

    }

    /**
     * 初始化本地缓存
     * @param token    p2p相关认证信息
     * @param callBack 操作结果回调
     */
    public void linkToNvr(final String uid, final String channel,final int max_count,
                          final int pre_display_time, final String token, final String device_type, final OperationDelegateCallBack callBack) {

    }

    /**
     * 连接设备。
     */
    public void connect2(final OperationDelegateCallBack callBack) {

    }


    /**
     * 反初始化本地缓存
     */
    public void unLinkToNvr() {

    }

    /**
     * 设置播放器速率
     */
    public void setPlayBackSpeed(final int speed, final OperationDelegateCallBack callBack) {

    }

    public void setDeviceFeatures(String features) {
    }

    public void setSmartRectFeatures(String features) {
    }

    /**
     * 注册通道状态监听接口，参考 {@link AbsP2pCameraListener}
     */
    public void registerP2PCameraListener(AbsP2pCameraListener absP2PListener) {

    }

    public void registorOnP2PCameraListener(OnP2PCameraListener onP2PCameraListener) {

    }

    // ============================对讲相关设置===========
    public void registerSpeakerEchoProcessor(ISpeakerEchoProcessor recordEchoProcessor) {

    }

    public void unregisterSpeakerEchoProcessor() {

    }

    public void startVideoTalk(final OperationDelegateCallBack callBack) {

    }

    public void stopVideoTalk(final OperationDelegateCallBack callBack) {

    }

    /**
     * This class holds no fields or resources, so the default has nothing to release.
     */
    public void deAllModules() {

    }


    @MainThread
    public int startVideoCapture(int avChannels, int maxRetryTimes, int retryIntervalMs) {
        return -1;
    }

    public int stopVideoCapture() {
        return -1;
    }

    public void destroyCameraView() {
    }

    @MainThread
    public int switchCamera() {
        return -1;
    }

    /**
     * Like snapshot below, this returns -1 and never calls callBack, so nothing is written to
     * filePath.
     */
    @Override
    public int startRecordWithFilePath(final String fileName, String filePath, OperationDelegateCallBack callBack) {
        return -1;
    }

    @Override
    public int snapshot(final String fileName, String filePath, Context context, OperationDelegateCallBack callBack) {
        return -1;
    }

    @Override
    public void downloadPlaybackEventImage(int startTime, int endTime, String snapshotUrl, String fileName, OperationDelegateCallBack callBack){

    }

    @Override
    public void setLoudSpeakerStatus(boolean enable) {
    }

    @Override
    public void pauseVideoTalk(OperationDelegateCallBack callBack) {
    }

    @Override
    public void resumeVideoTalk(OperationDelegateCallBack callBack) {
    }

    /**
     * The listener argument is discarded and removal goes to the no-argument overload, so
     * overriding that form also covers this one.
     */
    @Override
    public void removeOnP2PCameraListener(AbsP2pCameraListener p2PCameraListener) {
        removeOnP2PCameraListener();
    }

    @Override
    public void removeOnP2PCameraListener() {
    }

    /**
     * The boolean is dropped and the call goes to disconnect(callBack), so that overload defines
     * the behaviour of both.
     */
    @Override
    public void disconnect(final boolean b, final OperationDelegateCallBack callBack){
      disconnect(callBack);
    }

    /**
     * 删除抓拍片段时间点
     *
     * @param time          抓拍时间点
     * @param callBack      回调结果
     * @param failureAction 失败回调
     */
    @Override
    public void deletePlaybackDataByFragments(String time, OperationDelegateCallBack callBack, final OperationDelegateCallBack failureAction) {
        
    }

    /**
     * 删除抓拍片段时间点
     *
     * @param time          抓拍时间点
     * @param callBack      回调结果
     * @param failureAction 失败回调
     */
    @Override
    public void deletePlaybackDataByDay(String time, OperationDelegateCallBack callBack, final OperationDelegateCallBack failureAction) {
        
    }

    /**
     * Reports 0 Kbps because no stream is tracked at this level.
     */
    @Override
    public double getVideoBitRateKbps() {
        return 0d;
    }

    /**
     * Returns null, so callers that submit work to this executor must check for null or rely on an
     * override.
     */
    @Override
    public Executor getExecutor(){
        return null;
    }

    /**
     * False here because linkToNvr above is a no-op and records nothing.
     */
    @Override
    public boolean getLinkedToNvr() { return false;}
}
