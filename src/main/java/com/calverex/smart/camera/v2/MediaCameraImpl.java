/*
 * Wraps one native camera session behind the ThingCameraInterface methods. A constructor asks
 * ThingCameraNative to create the session and stores the returned handle. Most methods then check
 * that handle, write one debug line, and pass their arguments with the handle to the matching
 * ThingCameraNative call, returning its result unchanged. The handle is the only state the methods
 * share: zero means there is no session, and destroy releases the session and resets the handle to
 * zero, so later calls return an error code without reaching native code. A few methods do extra
 * work, such as building a JSON file list, reporting a native result through a callback at once,
 * or refusing to run off the main thread.
 */
package com.calverex.smart.camera.v2;

import android.os.Looper;

import androidx.annotation.MainThread;

import com.calverex.sdk.bluetooth.ApiParamsFactory;
import com.calverex.smart.camera.ThingCameraSDKManager;
import com.calverex.smart.camera.api.ThingCameraConstants;
import com.calverex.smart.camera.api.ThingCameraInterface;
import com.calverex.smart.camera.api.ThingCameraListener;
import com.calverex.smart.camera.bean.ThingMediaProcessOption;
import com.calverex.smart.camera.callback.ThingBaseCallback;
import com.calverex.smart.camera.callback.ThingFileDownloadCallback;
import com.calverex.smart.camera.callback.ThingFinishableCallback;
import com.calverex.smart.camera.callback.ThingProgressiveCallback;
import com.calverex.smart.camera.nativeapi.ThingCameraNative;

/**
 * When the handle is zero, most methods return ERROR_CODE_NATIVE_HANDLE_INVALID (-10000). A few
 * return -1, the String methods return null, and the bit-rate getter returns -10000.0. Otherwise
 * the caller gets whatever ThingCameraNative returned.
 */
public class MediaCameraImpl implements ThingCameraInterface {

    /**
     * This tag is passed with each log line, both to the SDK logger and to ApiParamsFactory.t.
     */
    private static final String TAG = "ThingCameraImpl";

    /**
     * Returned instead of the handle error by startPlayBack(int,int,int,callback) and
     * startPlayBackDownload when the handle is zero. setEncryptionInfo and getRecordFragmentsByDay
     * return the same -1 as a literal.
     */
    private static final int ERROR_CODE_COMMON_ERROR = -1;
    /**
     * Default result of every int method called after destroy, or when native creation returned
     * zero. No native call is made in that case.
     */
    private static final int ERROR_CODE_NATIVE_HANDLE_INVALID = -10000;
    /**
     * Returned only by startVideoCapture and switchCamera, and only when the handle is valid but
     * the caller is not on the main looper's thread.
     */
    private static final int ERROR_CODE_COMMON_ERROR_NEED_MAIN_THREAD = -10100;

    /**
     * Handle of the native session created in the constructor. Zero means no session. destroy
     * resets it to zero under this object's monitor, and isHandleValid reads it under the same
     * monitor. Every native call receives this value as its first argument, except
     * setRemoteOnline.
     */
    public long nativeHandle = 0;

    /**
     * Synchronizes on this so that a read racing with destroy sees either the old handle or zero.
     * The lock is released before the caller uses nativeHandle again.
     */
    public final boolean isHandleValid(){
        synchronized (this){
            return nativeHandle != 0;
        }
    }

    /**
     * Creates the session with ThingCameraNative.createSimpleCamera, passing the P2P type as its
     * value() code and handing the listener to native code. If that call returns 0, the object
     * exists but every method reports an invalid handle.
     */
    public MediaCameraImpl(String uid, ThingCameraConstants.P2PType type, String suid, ThingCameraListener listener){
        nativeHandle = ThingCameraNative.createSimpleCamera(uid, type.value(), suid, listener);
    }
    /**
     * Variant that also supplies uuid, did and token, using createStationCamera. It follows the
     * same zero-handle rule as the other constructors.
     */
    public MediaCameraImpl(String uuid, String did, String token, ThingCameraConstants.P2PType type, String suid, ThingCameraListener listener) {
        nativeHandle = ThingCameraNative.createStationCamera(uuid, did, token, type.value(), suid, listener);
    }

    /**
     * Creates a session from the listener alone, through createMediaCamera. It has no uid or P2P
     * type, and afterwards behaves like the other constructors.
     */
    public MediaCameraImpl(ThingCameraListener listener){
        nativeHandle = ThingCameraNative.createMediaCamera(listener);
    }

    /**
     * Forwards the target size as given. The two-argument overload below sends -1 for both
     * dimensions instead.
     */
    @Override
    public int snapshot(String absoluteFilePath, ThingCameraConstants.Rotation rotation, int targetWidth, int targetHeight) {
        if(isHandleValid()){
            // Logs the path and rotation but not the target size.
            ThingCameraSDKManager.Builder().getILog().d(TAG,"snapshot() called with: absoluteFilePath = [" + absoluteFilePath + "], rotation = [" + rotation + "]");
            return ThingCameraNative.snapshot(nativeHandle,absoluteFilePath,rotation.value(),targetWidth,targetHeight);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Same native snapshot call as the sized overload, with width and height fixed at -1.
     */
    @Override
    public int snapshot(String absoluteFilePath, ThingCameraConstants.Rotation rotation) {
        if(isHandleValid()){
            ThingCameraSDKManager.Builder().getILog().d(TAG,"snapshot() called with: absoluteFilePath = [" + absoluteFilePath + "], rotation = [" + rotation + "]");
            return ThingCameraNative.snapshot(nativeHandle,absoluteFilePath,rotation.value(),-1,-1);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Default-format preview: it fixes the video output to VIDEO_OUTPUT_FORMAT_YUV and the audio
     * to AUDIO_OUTPUT_FORMAT_PCM, passing their value() codes. count goes to native code
     * unchanged.
     */
    @Override
    public int startPreview(int count, ThingBaseCallback callback) {
        if(isHandleValid()){
            // Logs at error level, with the raw handle value, on each preview start.
            ThingCameraSDKManager.Builder().getILog().e(TAG, " startPreview " + nativeHandle);
            return ThingCameraNative.startPreview(nativeHandle, count, ThingCameraConstants.VideoOutputFormat.VIDEO_OUTPUT_FORMAT_YUV.value(),ThingCameraConstants.AudioOutputFormat.AUDIO_OUTPUT_FORMAT_PCM.value(),callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Same as the default preview, but the caller picks both formats. Their value() codes are
     * passed instead of the YUV and PCM defaults.
     */
    @Override
    public int startPreview(int count, ThingCameraConstants.VideoOutputFormat videoFormat, ThingCameraConstants.AudioOutputFormat audioFormat, ThingBaseCallback callback) {
        if(isHandleValid()){
            ThingCameraSDKManager.Builder().getILog().e(TAG, " startPreview " + nativeHandle);
            return ThingCameraNative.startPreview(nativeHandle, count, videoFormat.value(), audioFormat.value(), callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * The four-argument connect is the only one routed to connect4ppcs. It has no data, wake-up
     * flag or ARQ mode.
     */
    @Override
    public int connect(String pPPPChannel, String pPPPUser, String msgInfo, String routeInfo) {
        if(isHandleValid()){
            ApiParamsFactory.t(TAG,"connect() called for shangyun p2p");
            return ThingCameraNative.connect4ppcs(nativeHandle,pPPPChannel,pPPPUser,msgInfo,routeInfo);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Delegates to ThingCameraNative.connect with arqMode fixed at 1. The seven-argument overload
     * below lets the caller choose that value.
     */
    @Override
    public int connect(String pPPPChannel, String pPPPUser, String msgInfo, String routeInfo, String data, boolean bWakeUpCall) {
        if(isHandleValid()){
            ApiParamsFactory.t(TAG,"connect() called for thing p2p");
            return ThingCameraNative.connect(nativeHandle,pPPPChannel,pPPPUser,msgInfo,routeInfo,data,bWakeUpCall,1);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Identical to the six-argument connect except that arqMode comes from the caller.
     */
    @Override
    public int connect(String pPPPChannel, String pPPPUser, String msgInfo, String routeInfo, String data, boolean bWakeUpCall, int arqMode) {
        if(isHandleValid()){
            ApiParamsFactory.t(TAG,"connect() called for thing p2p");
            return ThingCameraNative.connect(nativeHandle,pPPPChannel,pPPPUser,msgInfo,routeInfo,data,bWakeUpCall,arqMode);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Passes the caller's wake-up flag. The no-argument disconnect below always sends false.
     */
    @Override
    public int disconnect(boolean bWakeUpCall) {
        if(isHandleValid()) {
            ApiParamsFactory.t(TAG,"disconnect() ");
            return ThingCameraNative.disconnect(nativeHandle, bWakeUpCall);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Same native disconnect with bWakeUpCall = false.
     */
    @Override
    public int disconnect() {
        if(isHandleValid()) {
            ApiParamsFactory.t(TAG,"disconnect() ");
            return ThingCameraNative.disconnect(nativeHandle, false);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Unlike the other startPlayBack overloads, this one goes to startPlayBackWithPlayTime. It
     * takes a base time, a play time and a data tag, and no start and stop range. The log labels
     * name the arguments differently from the parameters: playTime shows baseTime, mode shows
     * nPlayTime, and jsonFragments shows dataTag.
     */
    @Override
    public int startPlayBack(int baseTime, int nPlayTime, String dataTag, ThingFinishableCallback callback) {
        if(isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"startPlayBack() called with: playTime = [" + baseTime + "], mode = [" + nPlayTime + "], jsonFragments = [" + dataTag + "], callback = [" + callback + "]");
            return ThingCameraNative.startPlayBackWithPlayTime(nativeHandle, baseTime, nPlayTime, dataTag, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Range playback with default YUV video and PCM audio, sending 0 as the fifth native argument.
     * startPlayBackV2 sends 1 in that position. This overload returns ERROR_CODE_COMMON_ERROR (-1)
     * on a zero handle, not -10000.
     */
    @Override
    public int startPlayBack(int startTime, int stopTime, int playTime, ThingFinishableCallback callback) {
        if(isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"startPlayBack() called with: startTime = [" + startTime + "], stopTime = [" + stopTime + "], playTime = [" + playTime + "], callback = [" + callback + "]");
            return ThingCameraNative.startPlayBack(nativeHandle, startTime, stopTime, playTime,0,ThingCameraConstants.VideoOutputFormat.VIDEO_OUTPUT_FORMAT_YUV.value(),ThingCameraConstants.AudioOutputFormat.AUDIO_OUTPUT_FORMAT_PCM.value(),callback);
        }
        return ERROR_CODE_COMMON_ERROR;
    }

    /**
     * Range playback with caller-chosen formats. It also sends 0 in the fifth position, so it
     * differs from the previous overload only in the formats and in returning -10000 on a zero
     * handle.
     */
    @Override
    public int startPlayBack(int startTime, int stopTime, int playTime, ThingCameraConstants.VideoOutputFormat videoFormat, ThingCameraConstants.AudioOutputFormat audioFormat, ThingFinishableCallback callback) {
        if(isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"startPlayBack() called with: startTime = [" + startTime + "], stopTime = [" + stopTime + "], playTime = [" + playTime + "], callback = [" + callback + "]");
            return ThingCameraNative.startPlayBack(nativeHandle, startTime, stopTime, playTime,0,videoFormat.value(),audioFormat.value(),callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Same as the default-format range playback, except that it sends 1 instead of 0 as the fifth
     * argument to ThingCameraNative.startPlayBack.
     */
    @Override
    public int startPlayBackV2(int startTime, int stopTime, int playTime, ThingFinishableCallback callback) {
        if(isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"startPlayBackV2() called with: startTime = [" + startTime + "], stopTime = [" + stopTime + "], playTime = [" + playTime + "], callback = [" + callback + "]");
            return ThingCameraNative.startPlayBack(nativeHandle, startTime, stopTime, playTime,1,ThingCameraConstants.VideoOutputFormat.VIDEO_OUTPUT_FORMAT_YUV.value(),ThingCameraConstants.AudioOutputFormat.AUDIO_OUTPUT_FORMAT_PCM.value(),callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Starts an MP4 recording into folderPath with an explicit output size. The four-argument
     * overload sends -1 for width and height.
     */
    @Override
    public int startRecordLocalMp4(String folderPath, String filename, String thumbFilename, int rotate, int width, int height) {
        if(isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"startRecordLocalMp4() called with: folderPath = [" + folderPath + "], mp4FileName = [" + filename + "], thumbFileName = [" + thumbFilename + "], rotate = [" + rotate + "]");
            return ThingCameraNative.startRecordLocalMp4(nativeHandle, folderPath, filename, thumbFilename, rotate,width,height);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Recording with width and height fixed at -1. It otherwise matches the sized overload, and
     * its log line does not show a size.
     */
    @Override
    public int startRecordLocalMp4(String folderPath, String filename, String thumbFilename, int rotate) {
        if(isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"startRecordLocalMp4() called with: folderPath = [" + folderPath + "], mp4FileName = [" + filename + "], thumbFileName = [" + thumbFilename + "], rotate = [" + rotate + "]");
            return ThingCameraNative.startRecordLocalMp4(nativeHandle, folderPath, filename, thumbFilename, rotate,-1,-1);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Stops recording with the given target size. stopRecordLocalMp4() below sends -1, -1.
     */
    @Override
    public int stopRecordLocalMp4(int targetWidth, int targetHeight) {
        if(isHandleValid()) {
            ApiParamsFactory.t(TAG,"stopRecordLocalMp4() called");
            return ThingCameraNative.stopRecordLocalMp4(nativeHandle,targetWidth,targetHeight);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Same native stop with -1 for both dimensions, mirroring the default start overload.
     */
    @Override
    public int stopRecordLocalMp4() {
        if(isHandleValid()) {
            ApiParamsFactory.t(TAG,"stopRecordLocalMp4() called");
            return ThingCameraNative.stopRecordLocalMp4(nativeHandle,-1,-1);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Passes the JSON string through untouched. No parsing or validation happens on the Java side,
     * so a malformed string is handled, or rejected, by native code.
     */
    @Override
    public int setCameraConfig(String featureJsonString) {
        if(isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"setCameraConfig() called with jsonFeatures=[" + featureJsonString + "]");
            return ThingCameraNative.setCameraConfig(nativeHandle, featureJsonString);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * dataSource is logged in full and forwarded as is.
     */
    @Override
    public int setSmartRectFeatures(String dataSource) {
        if(isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"setSmartRectFeatures() called with jsonFeatures=[" + dataSource + "]");
            return ThingCameraNative.setSmartRectFeatures(nativeHandle, dataSource);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Forwards the feature JSON string without inspecting it. The log line prints the whole
     * string.
     */
    @Override
    public int setDeviceFeatures(String featureJsonString) {
        if(isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"setDeviceFeatures() called with jsonFeatures=[" + featureJsonString + "]");
            return ThingCameraNative.setDeviceFeatures(nativeHandle, featureJsonString);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * videoLevel is passed straight through, with no range check here.
     */
    @Override
    public int startSendVideoTalkData(int videoLevel) {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG, "startSendVideoTalkData() ");
            return ThingCameraNative.startSendVideoTalkData(nativeHandle, videoLevel);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int stopSendVideoTalkData() {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG,"stopSendVideoTalkData() ");
            return ThingCameraNative.stopSendVideoTalkData(nativeHandle);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }


    /**
     * The callback is handed to native code, which decides when and whether it fires. The method
     * itself returns only the native start code.
     */
    @Override
    public int startAudioTalk(ThingBaseCallback callback) {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG, "startAudioTalk() called");
            return ThingCameraNative.startAudioTalk(nativeHandle, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int stopAudioTalk() {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG,"stopAudioTalk() called");
            return ThingCameraNative.stopAudioTalk(nativeHandle);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Video talk start, with the callback owned by native code as in startAudioTalk.
     */
    @Override
    public int startVideoTalk(ThingBaseCallback callback) {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG, "startVideoTalk() ");
            return ThingCameraNative.startVideoTalk(nativeHandle, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int stopVideoTalk() {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG,"stopVideoTalk() ");
            return ThingCameraNative.stopVideoTalk(nativeHandle);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int stopAudioRecord() {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG,"stopAudioRecord() called");
            return ThingCameraNative.stopAudioRecord(nativeHandle);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }
    /**
     * The log names the method startRecord. sampleRate and channel are not checked before they
     * reach native code.
     */
    @Override
    public int startAudioRecord(int sampleRate, int channel) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"startRecord() called with: sampleRate= [" + sampleRate + "] , channel= [" + channel + "]");
            return  ThingCameraNative.startAudioRecord(nativeHandle,sampleRate,channel);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Each audio processing switch (AGC, effect, NS, AEC) is a separate native toggle. The four
     * methods share this same check, log and forward shape.
     */
    @Override
    public int enableAudioAGC(boolean agc) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"enableAudioAGC() called with: enable = [" + agc + "]");
            return ThingCameraNative.enableAudioAGC(nativeHandle,agc);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int enableAudioEffect(boolean effect) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"enableAudioEffect() called with: enable = [" + effect + "]");
            return ThingCameraNative.enableAudioEffect(nativeHandle,effect);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * All five parameters go to native code, but only effectSwitch appears in the log line, under
     * the label robotizationSupported.
     */
    @Override
    public int setAudioEffectParameters(boolean effectSwitch, float pitchRate, float roughRate, float echoRate, float echoDelay) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"setAudioEffectParameters() called with: robotizationSupported = [" + effectSwitch + "]");
            return ThingCameraNative.setAudioEffectParameters(nativeHandle, effectSwitch, pitchRate, roughRate,echoRate, echoDelay);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int enableAudioNS(boolean ns) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"enableAudioNS() called with: enable = [" + ns + "]");
            return ThingCameraNative.enableAudioNS(nativeHandle,ns);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int enableAudioAEC(boolean aec) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"enableAudioAEC() called with: enable = [" + aec + "]");
            return ThingCameraNative.enableAudioAEC(nativeHandle,aec);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Unlike most methods, this one reports through the callback before returning: the native
     * return code is passed to result.onResponse on the calling thread, and the method then
     * returns 0. A caller that checks only the return value sees 0 whether the native start worked
     * or not. result must be non-null when the handle is valid, or this throws
     * NullPointerException.
     */
    @Override
    public int startCloudDataDownload(long cloudStartTime, long cloudEndTime, String otherInfo, String dataTag, String folderPath, String fileName, String thumbFileName, ThingCameraConstants.Rotation videoRotation, ThingProgressiveCallback result) {
        if (isHandleValid()) {
            // otherInfo and dataTag are left out of this line, and their places are shown as ***.
            ThingCameraSDKManager.Builder().getILog().d(TAG,"startCloudDataDownload() called with: startTime = [" + cloudStartTime + "], stopTime = [" + cloudEndTime + "], jsonAuthParams = [***], encryptKey = [***], folderPath = [" + folderPath + "], mp4FileName = [" + fileName + "], thumbnailName = [" + thumbFileName + "], rotation = [" + videoRotation + "], callback = [" + result + "]");
            int ret = ThingCameraNative.startCloudDataDownload(nativeHandle, cloudStartTime, cloudEndTime, otherInfo, dataTag, folderPath, fileName,thumbFileName, videoRotation.value(), result);
            // Worked example: ret 0 gives onResponse("success", 0), and ret -3 gives
            // onResponse("failed", -3). The method returns 0 in both cases.
            result.onResponse(ret == 0 ? "success" : "failed", ret);
            return 0;
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Same synchronous pattern as startCloudDataDownload: the native pause result goes to
     * result.onResponse, and the method returns 0. It returns -10000 only when the handle is zero,
     * and in that case result is never called.
     */
    @Override
    public int pauseCloudDataDownload(ThingBaseCallback result) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"pauseCloudDataDownload() called with: callback = [" + result + "]");
            int ret = ThingCameraNative.pauseCloudDataDownload(nativeHandle);
            result.onResponse(ret == 0 ? "success" : "failed", ret);
            return 0;
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Resume uses the same success/failed callback mapping and the same fixed 0 return as pause.
     */
    @Override
    public int resumeCloudDataDownload(ThingBaseCallback result) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"resumeCloudDataDownload() called with: callback = [" + result + "]");
            int ret = ThingCameraNative.resumeCloudDataDownload(nativeHandle);
            result.onResponse(ret == 0 ? "success" : "failed", ret);
            return 0;
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Cancel follows the pause and resume pattern: the native code goes into the callback, and the
     * method returns 0. A null result throws once the native call has already run.
     */
    @Override
    public int cancelCloudDataDownload(ThingBaseCallback result) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"cancelCloudDataDownload() called with: callback = [" + result + "]");
            int ret = ThingCameraNative.cancelCloudDataDownload(nativeHandle);
            result.onResponse(ret == 0 ? "success" : "failed", ret);
            return 0;
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * playSpeed is forwarded unchanged. Which values are valid is decided in native code.
     */
    @Override
    public int setPlayCloudDataSpeed(int playSpeed) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"setPlayCloudDataSpeed() called with: speed = [" + playSpeed + "]");
            return ThingCameraNative.setPlayCloudDataSpeed(nativeHandle,playSpeed);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int pausePlayCloudData() {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG,"pausePlayCloudData() called");
            return ThingCameraNative.pausePlayCloudData(nativeHandle);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int resumePlayCloudData() {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG,"resumePlayCloudData() called");
            return ThingCameraNative.resumePlayCloudData(nativeHandle);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int stopPlayCloudData() {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG,"stopPlayCloudData() called");
            return ThingCameraNative.stopPlayCloudData(nativeHandle);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * isTimeSlice is logged under the label isEvent. otherInfo and dataTag are masked as *** in
     * the log but passed in full to native code.
     */
    @Override
    public int playCloudDataWithStartTime(long cloudStartTime, long cloudEndTime, boolean isTimeSlice, String otherInfo, String dataTag, ThingFinishableCallback callback) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"playCloudDataWithStartTime() called with: startTime = [" + cloudStartTime + "], endTime = [" + cloudEndTime + "], isEvent = [" + isTimeSlice + "], jsonAuthParams = [***], encryptKey = [***], callback = [" + callback + "]");
            return ThingCameraNative.playCloudDataWithStartTime(nativeHandle,cloudStartTime,cloudEndTime,isTimeSlice,otherInfo,dataTag,callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Returns whatever String the native call produces, or null when the handle is zero. Callers
     * must therefore null-check the result before using it.
     */
    @Override
    public String getCloudUrls(long nStartTime, long nStopTime, boolean bThumbnail, String siid, String token) {
        if (isHandleValid()) {
            // siid and token are not printed. The log shows *** in their places, and bThumbnail
            // appears under the label isEvent.
            ThingCameraSDKManager.Builder().getILog().d(TAG,"getCloudUrls() called with: startTime = [" + nStartTime + "], endTime = [" + nStopTime + "], isEvent = [" + bThumbnail + "], jsonAuthParams = [***], encryptKey = [***]");
            return ThingCameraNative.getCloudUrls(nativeHandle,nStartTime,nStopTime,bThumbnail,siid,token);
        }
        return null;
    }

    /**
     * Playback speed change. The callback goes to native code, and the immediate return is only
     * the native call's code.
     */
    @Override
    public int setPlayBackSpeed(int playSpeed, ThingBaseCallback callback) {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG,"setPlayBackSpeed() called");
            return ThingCameraNative.setPlayBackSpeed(nativeHandle, playSpeed, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int pausePlayBack() {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG,"pausePlayBack() called");
            return ThingCameraNative.pausePlayBack(nativeHandle);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int resumePlayBack() {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG,"resumePlayBack() called");
            return ThingCameraNative.resumePlayBack(nativeHandle);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int stopPlayBack(ThingBaseCallback callback) {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG,"stopPlayBack() called");
            return ThingCameraNative.stopPlayBack(nativeHandle, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Sends 0 as the second-to-last native argument. startPlayBackDownloadV2 sends 1 there. This
     * version returns ERROR_CODE_COMMON_ERROR (-1) when the handle is zero.
     */
    @Override
    public int startPlayBackDownload(int cloudStartTime, int cloudEndTime, String folderPath, String fileName, String thumbFileName, ThingCameraConstants.Rotation videoRotation, ThingProgressiveCallback callback) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"startPlayBackDownload() called with: startTime = [" + cloudStartTime + "], stopTime = [" + cloudEndTime + "], folderPath = [" + folderPath + "], mp4FileName = [" + fileName + "], thumbFileName = [" + thumbFileName + "], rotation = [" + videoRotation + "], callback = [" + callback + "]");
            return ThingCameraNative.startPlayBackDownload(nativeHandle, cloudStartTime, cloudEndTime, folderPath,fileName,thumbFileName,videoRotation.value(),0, callback);
        }
        return ERROR_CODE_COMMON_ERROR;
    }

    /**
     * Same native download call as startPlayBackDownload, with 1 in place of 0 before the
     * callback. It returns -10000 on a zero handle, and its log line reuses the name
     * startPlayBackDownload.
     */
    @Override
    public int startPlayBackDownloadV2(int cloudStartTime, int cloudEndTime, String folderPath, String fileName, String thumbFileName, ThingCameraConstants.Rotation videoRotation, ThingProgressiveCallback callback) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"startPlayBackDownload() called with: startTime = [" + cloudStartTime + "], stopTime = [" + cloudEndTime + "], folderPath = [" + folderPath + "], mp4FileName = [" + fileName + "], thumbFileName = [" + thumbFileName + "], rotation = [" + videoRotation + "], callback = [" + callback + "]");
            return ThingCameraNative.startPlayBackDownload(nativeHandle, cloudStartTime, cloudEndTime, folderPath,fileName,thumbFileName,videoRotation.value(), 1, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * The pause, resume and stop calls for playback download pass the callback to native code
     * instead of calling it here, unlike the cloud download controls above.
     */
    @Override
    public int pausePlayBackDownload(ThingBaseCallback result) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"pausePlayBackDownload() called with: callback = [" + result + "]");
            return ThingCameraNative.pausePlayBackDownload(nativeHandle, result);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int resumePlayBackDownload(ThingBaseCallback result) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"resumePlayBackDownload() called with: callback = [" + result + "]");
            return ThingCameraNative.resumePlayBackDownload(nativeHandle, result);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int stopPlayBackDownload(ThingBaseCallback result) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"stopPlayBackDownload() called with: callback = [" + result + "]");
            return ThingCameraNative.stopPlayBackDownload(nativeHandle, result);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * The annotation alone is only a lint hint, so the thread is also checked at run time. A call
     * from a worker thread with a valid handle returns -10100 without reaching native code. A call
     * with a zero handle returns -10000 before any thread check. landscape is logged under the
     * label fr.
     */
    @Override
    @MainThread
    public int startVideoCapture(int width, int height, int landscape) {
        if (isHandleValid()) {
            // The log line is written before the thread check, so rejected calls from other
            // threads still show up in the log.
            ThingCameraSDKManager.Builder().getILog().d(TAG,"startVideoCapture() called with : width=[" + width + "] height=[" + height + "] fr=[" + landscape + "]");
            // Compares the main looper's thread object with the current thread by identity. Any
            // other thread, including other looper threads, is refused.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                return ERROR_CODE_COMMON_ERROR_NEED_MAIN_THREAD;
            }
            return ThingCameraNative.startVideoCapture(nativeHandle, width, height, landscape);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int stopVideoCapture() {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG,"stopVideoCapture() ");
            return ThingCameraNative.stopVideoCapture(nativeHandle);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Same run-time main-thread guard as startVideoCapture. With a valid handle, a background call
     * returns -10100, and the native switch runs only on the main thread.
     */
    @Override
    @MainThread
    public int switchCamera() {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"switchCamera() ");
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                return ERROR_CODE_COMMON_ERROR_NEED_MAIN_THREAD;
            }
            return ThingCameraNative.switchCamera(nativeHandle);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Feeds one caller-supplied audio buffer and its format fields to native code. length, samples
     * and the format values are not checked against data here, and an error-level log line with
     * the handle is written on every push.
     */
    @Override
    public int pushAudioWithStreamData(byte[] data, int length, int samples, int channelLayout, long pts, int sampleBit, int sampleRate, int channelCount) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().e(TAG, " pushAudioWithStreamData " + nativeHandle);
            return ThingCameraNative.pushAudioWithStreamData(nativeHandle, data, length, samples, channelLayout, pts,sampleBit,sampleRate,channelCount);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Video counterpart of pushAudioWithStreamData. Each frame's buffer, size and pts go straight
     * through, with an error-level log line per call.
     */
    @Override
    public int pushVideoWithStreamData(byte[] data, int length, int width, int height, long pts) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().e(TAG, " pushVideoWithStreamData " + nativeHandle);
            return ThingCameraNative.pushVideoWithStreamData(nativeHandle, data, length, width, height, pts);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }


    /**
     * The log line uses the label enableIVA although it reports the isAOV value.
     */
    @Override
    public int isAOVDevice(boolean isAOV) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"enableIVA() called with: aov = [" + isAOV + "]");
            return ThingCameraNative.isAOVDevice(nativeHandle,isAOV);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int enableIVA(boolean iva) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"enableIVA() called with: enableIVA = [" + iva + "]");
            return ThingCameraNative.enableIVA(nativeHandle,iva);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * On a zero handle, returns a literal -1 rather than ERROR_CODE_NATIVE_HANDLE_INVALID.
     * encryptInfo is masked in the log but forwarded in full.
     */
    @Override
    public int setEncryptionInfo(String encryptInfo) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"setEncryptionInfo() called with: encrypt=***");
            return ThingCameraNative.setEncryptionInfo(nativeHandle,encryptInfo);
        }
        return -1;
    }

    /**
     * The handle check gates the call, but the handle itself is not passed. Only deviceId reaches
     * ThingCameraNative.setRemoteOnline.
     */
    @Override
    public int setRemoteOnline(String deviceId) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"setRemoteOnline() called did=[" + deviceId + "]");
            return ThingCameraNative.setRemoteOnline(deviceId);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * playRate is passed through unchanged, and the callback is left to native code.
     */
    @Override
    public int startPlay(int playRate, ThingBaseCallback callback) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().e(TAG, " startPlay " + nativeHandle);
            return ThingCameraNative.startPlay(nativeHandle, playRate, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * The only method that changes nativeHandle after construction. A second call, or any call
     * after the handle was already zero, returns -10000 and does not call native destroy again.
     */
    @Override
    public int destroy() {
        // Holding the monitor across the check, the native destroy and the reset means two threads
        // calling destroy together cannot both pass the check with the same handle. The
        // isHandleValid call inside re-enters the same monitor, which Java allows.
        synchronized (this) {
            if (isHandleValid()) {
                ThingCameraSDKManager.Builder().getILog().e(TAG, " destroy " + nativeHandle);
                int ret = ThingCameraNative.destroy(nativeHandle);
                // Zeroing after the native call makes every later method fail fast with -10000
                // instead of passing a released handle to native code.
                nativeHandle = 0;
                return ret;
            }
            return ERROR_CODE_NATIVE_HANDLE_INVALID;
        }
    }

    /**
     * Wraps a single video URL and key into the same fileInfo JSON shape that playVideoMessageV2
     * takes from its caller, then uses the same native playVideoMessage.
     */
    @Override
    public int playVideoMessage(String videoUrl, int seekTime, String key, ThingFinishableCallback callback) {
        if (isHandleValid()) {
            // Concatenated as is, with no escaping of videoUrl or key. For example, url "a.mp4"
            // and key "k" give { "fileInfo": [ { "fileUrl": "a.mp4", "key": "k" } ] }.
            String jsonStr = "{ \"fileInfo\": [ { \"fileUrl\": \"" + videoUrl + "\", \"key\": \"" + key + "\" } ] }";
            ThingCameraSDKManager.Builder().getILog().d(TAG,"playVideoMessage() called with: videoUrl = [" + videoUrl + "], startTime = [" + seekTime + "], encryptKey = [***], callback = [" + callback + "]");
            return ThingCameraNative.playVideoMessage(nativeHandle, jsonStr, seekTime, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * The caller supplies the complete fileInfo JSON in videos, so more than one file can be
     * given. No JSON is built or checked here.
     */
    @Override
    public int playVideoMessageV2(String videos, int seekTime, ThingFinishableCallback callback) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"playVideoMessageV2() called with: fileInfo = [" + videos + "], startTime = [" + seekTime + "], callback = [" + callback + "]");
            return ThingCameraNative.playVideoMessage(nativeHandle, videos, seekTime, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Unlike playVideoMessage, the URL and key go to native code as separate arguments, without
     * being wrapped in JSON.
     */
    @Override
    public int playAudioMessage(String audioUrl, int seekTime, String key, ThingFinishableCallback callback) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"playAudioMessage() called with: audioUrl = [" + audioUrl + "], startTime = [" + seekTime + "], encryptKey = [***], callback = [" + callback + "]");
            return ThingCameraNative.playAudioMessage(nativeHandle, audioUrl, seekTime, key, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Uses the same synchronous callback pattern as the cloud download controls: the native
     * setMute code is mapped to "success" or "failed" through result, and the method returns 0.
     * result must be non-null.
     */
    @Override
    public int setMute(int mute, ThingBaseCallback result) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"setMute() called with: mute = [" + mute + "], callback = [" + result + "]");
            int ret = ThingCameraNative.setMute(nativeHandle, mute);
            result.onResponse(ret == 0 ? "success" : "failed", ret);
            return 0;
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Preview stop. The callback goes to native code, and the call is logged at error level with
     * the handle, like startPreview.
     */
    @Override
    public int stopPreview(ThingBaseCallback callback) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().e(TAG, " stopPreview " + nativeHandle);
            return ThingCameraNative.stopPreview(nativeHandle, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int stopPlay() {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().e(TAG, " stopPlay " + nativeHandle);
            return ThingCameraNative.stopPlay(nativeHandle);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * clarity is forwarded as an int, and any answer comes back through the callback from native
     * code.
     */
    @Override
    public int setVideoClarity(int clarity, ThingBaseCallback callback) {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG,"setVideoClarity() called ");
            return ThingCameraNative.setVideoClarity(nativeHandle, clarity, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * The clarity value is not returned here. The int result is only the native call's status, and
     * the value itself comes through callback.
     */
    @Override
    public int getVideoClarity(ThingBaseCallback callback) {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG,"getVideoClarity() called ");
            return ThingCameraNative.getVideoClarity(nativeHandle, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Forwards to the native method spelled getCameraAbilitys. The abilities arrive through
     * callback.
     */
    @Override
    public int getCameraAbilities(ThingBaseCallback callback) {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG,"getCameraAbilities() called ");
            return ThingCameraNative.getCameraAbilitys(nativeHandle, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * channel is not range-checked before the switch request reaches native code.
     */
    @Override
    public int switchChannel(int channel, ThingBaseCallback result) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"switchChannel() called with: channel = [" + channel + "], callback = [" + result + "]");
            return ThingCameraNative.switchChannel(nativeHandle, channel, result);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * The ApiParamsFactory.t message names stopAudioRecord, not this method. The arguments
     * channel, mode, ip and sn are passed through unchanged.
     */
    @Override
    public int linkToNvr(int channel, int mode, String ip, String sn, ThingBaseCallback result) {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG,"stopAudioRecord() called");
            return ThingCameraNative.linkToNvr(nativeHandle,channel,mode,ip,sn,result);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }


    @Override
    public int getAudioTalkParams(ThingBaseCallback result) {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG,"getAudioTalkParams() called ");
            return ThingCameraNative.getAudioTalkParams(nativeHandle,result);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Writes no log line, unlike nearly all of its neighbours. It passes buf and length straight
     * through without checking that length fits buf.
     */
    @Override
    public int sendAudioTalkData(byte[] buf, int length) {
        if (isHandleValid()) {
            return ThingCameraNative.sendAudioTalkData(nativeHandle, buf, length);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Returns the native connection mode code, or -10000 when there is no session. Callers must
     * not treat -10000 as a mode.
     */
    @Override
    public int getConnectionMode() {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG,"getConnectionMode() ");
            return ThingCameraNative.getConnectionMode(nativeHandle);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * searchDate is a String passed on unparsed. Its format is whatever native code expects, and
     * matching days come back through result.
     */
    @Override
    public int getRecordDaysByMonth(String searchDate, ThingBaseCallback result) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"getRecordDaysByMonth() called with: queryMonth = [" + searchDate + "], callback = [" + result + "]");
            return ThingCameraNative.getRecordDaysByMonth(nativeHandle,searchDate,result);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Sends mode 0 and needPushFragment false to the shared native getRecordFragmentsByDay. On a
     * zero handle it returns a literal -1. The V2 and V3 variants send 1 and 2.
     */
    @Override
    public int getRecordFragmentsByDay(String lookupDate, ThingBaseCallback result) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"getRecordFragmentsByDay() called with: day = [" + lookupDate + "], callback = [" + result + "]");
            return ThingCameraNative.getRecordFragmentsByDay(nativeHandle,lookupDate,0,result,false);
        }
        return -1;
    }

    /**
     * Paged event-fragment query. pageId is forwarded without bounds checks.
     */
    @Override
    public int getRecordEventFragmentsByDayAndPageId(String lookupDate, int pageId, ThingBaseCallback result) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG, "getRecordEventFragmentsByDayAndPageId() called with: day = [" + lookupDate + "], pageId = [" + pageId + "], callback = [" + result + "]");
            return ThingCameraNative.getRecordEventFragmentsByDayAndPageId(nativeHandle, lookupDate, pageId, result);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Paged form of the day fragment query, with its own native entry point rather than the
     * mode-based getRecordFragmentsByDay.
     */
    @Override
    public int getRecordFragmentsByDayAndPageId(String lookupDate, int pageId, ThingBaseCallback result) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG, "getRecordFragmentsByDayAndPageId() called with: day = [" + lookupDate + "], pageId = [" + pageId + "], callback = [" + result + "]");
            return ThingCameraNative.getRecordFragmentsByDayAndPageId(nativeHandle, lookupDate, pageId, result);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }
    /**
     * Same native query as getRecordFragmentsByDay with mode 1, and it returns -10000 instead of
     * -1 on a zero handle.
     */
    @Override
    public int getRecordFragmentsByDayV2(String lookupDate, ThingBaseCallback result) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"getRecordFragmentsByDayV2() called with: day = [" + lookupDate + "], callback = [" + result + "]");
            return ThingCameraNative.getRecordFragmentsByDay(nativeHandle,lookupDate,1,result,false);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Mode 2 of the shared native query. This is the only variant that lets the caller set
     * needPushFragment, and its log line reuses the V2 name.
     */
    @Override
    public int getRecordFragmentsByDayV3(String lookupDate, ThingBaseCallback result, boolean needPushFragment) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"getRecordFragmentsByDayV2() called with: day = [" + lookupDate + "], callback = [" + result + "]");
            return ThingCameraNative.getRecordFragmentsByDay(nativeHandle,lookupDate,2,result, needPushFragment);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * albumIndex carries the file selection, logged as jsonFiles. needThumbs and the download
     * callback are forwarded without changes.
     */
    @Override
    public int startDownloadAlbumFile(String filename, String folderPath, String albumIndex, boolean needThumbs, ThingFileDownloadCallback callback) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG, "startDownloadAlbumFile() called with: albumName = [" + filename + "], savedFolder = [" + folderPath + "], jsonFiles = [" + albumIndex + "], thumbnail = [" + needThumbs + "], callback = [" + callback + "]");
            return ThingCameraNative.startDownloadAlbumFile(nativeHandle, filename, folderPath, albumIndex, needThumbs, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int cancelDownloadAlbumFile(ThingBaseCallback callback) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG, "cancelDownloadAlbumFile() called with: callback = [" + callback + "]");
            return ThingCameraNative.cancelDownloadAlbumFile(nativeHandle, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * The log labels do not match the parameters: seekTime appears as startTime, filename as
     * albumName, and albumIndex as fileName.
     */
    @Override
    public int startPlayAlbumFile(int seekTime, String filename, String albumIndex, boolean thumbnail, ThingFileDownloadCallback callback) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG, "startPlayAlbumFile() called with: "
                    + " startTime = [" + seekTime + "]"
                    + ",  albumName = [" + filename + "]"
                    + ", fileName = [" + albumIndex + "]"
                    + ",   thumbnail = [" + thumbnail + "]"
                    + ", callback = [" + callback + "]");
            return ThingCameraNative.startPlayAlbumFile(nativeHandle, seekTime, filename, albumIndex, thumbnail, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int pausePlayAlbumFile(ThingBaseCallback callback) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG, "PausePlayAlbumFile() called with: callback = [" + callback + "]");
            return ThingCameraNative.pausePlayAlbumFile(nativeHandle, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int resumePlayAlbumFile(ThingBaseCallback callback) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG, "resumePlayAlbumFile() called with: callback = [" + callback + "]");
            return ThingCameraNative.resumePlayAlbumFile(nativeHandle, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int stopPlayAlbumFile(ThingBaseCallback callback) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG, "stopPlayAlbumFile() called with: callback = [" + callback + "]");
            return ThingCameraNative.stopPlayAlbumFile(nativeHandle, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int cancelPlayAlbumFile(ThingBaseCallback callback) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG, "cancelPlayAlbumFile() called with: callback = [" + callback + "]");
            return ThingCameraNative.cancelPlayAlbumFile(nativeHandle, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Returns only an int status. configCloudDataTagsV2 below takes the same input and returns a
     * String from native code instead.
     */
    @Override
    public int configCloudDataTags(String dataTags) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG, "configCloudDataTags() called with: jsonCloudDataTags = [" + dataTags + "]");
            return ThingCameraNative.configCloudDataTags(nativeHandle, dataTags);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int queryAlbumFileIndex(String filename, ThingBaseCallback callback) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG, "queryAlbuminFileIndex() called with: albumName = [" + filename + "], callback = [" + callback + "]");
            return ThingCameraNative.queryAlbumFileIndex(nativeHandle, filename, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Returns the native String result, or null when the handle is zero, as getCloudUrls does.
     */
    @Override
    public String configCloudDataTagsV2(String dataTags) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG, "configCloudDataTagsV2() called with: jsonCloudDataTags = [" + dataTags + "]");
            return ThingCameraNative.configCloudDataTagsV2(nativeHandle, dataTags);
        }
        return null;
    }

    /**
     * day is a String handed to native code, and completion is reported through the finishable
     * callback rather than the return value.
     */
    @Override
    public int deletePlaybackDataByDay(String day, ThingFinishableCallback callback) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG, "deletePlaybackDataByDay() called with: day = [" + day + "], callback = [" + callback + "]");
            return ThingCameraNative.deletePlaybackDataByDay(nativeHandle, day, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * fragStr is logged in full under fragmentJson and forwarded unchanged.
     */
    @Override
    public int deletePlaybackDataByFragments(String fragStr, ThingFinishableCallback callback) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG, "deletePlaybackDataByFragments() called with: fragmentJson = [" + fragStr + "], callback = [" + callback + "]");
            return ThingCameraNative.deletePlaybackDataByFragments(nativeHandle, fragStr, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }



    /**
     * Deletes the album files listed in jsonFiles. The list is not parsed here.
     */
    @Override
    public int deleteAlbumFile(String albumName, String jsonFiles, ThingFinishableCallback callback) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG, "deleteAlbumFile() called with: albumName = [" + albumName + "], jsonFiles = [" + jsonFiles + "], callback = [" + callback + "]");
            return ThingCameraNative.deleteAlbumFile(nativeHandle, albumName, jsonFiles, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * netkey goes to native code but is masked as *** in the log. origpath and newpath are logged
     * as videoUrl and folderPath.
     */
    @Override
    public int startConvertIFrameToImageForVideoMessage(String origpath, String netkey, String newpath, ThingProgressiveCallback callback) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG, "startConvertIFrameToImageForVideoMessage() called with: videoUrl = [" + origpath + "], encryptKey = [***], folderPath = [" + newpath + "], playFinishedCallBack = [" + callback + "]");
            return ThingCameraNative.startConvertIFrameToImageForVideoMessage(nativeHandle, origpath, netkey, newpath, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int cancelConvertIFrameToImageForVideoMessage() {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG, "cancelConvertIFrameToImageForVideoMessage() called");
            return ThingCameraNative.cancelConvertIFrameToImageForVideoMessage(nativeHandle);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Builds the same single-file fileInfo JSON as playVideoMessage, with no escaping. It then
     * calls the native download with rotation 0, width 0, height 0 and useFirstVideoResolution
     * false. startVideoMessageDownloadV2 is the variant that can set those values.
     */
    @Override
    public int startVideoMessageDownload(String videoUrl, String key, String dir, String name, String thumbUrl, ThingCameraConstants.Rotation rotation, ThingProgressiveCallback callback) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG, "startVideoMessageDownload() called with: videoUrl = [" + videoUrl + "], encryptKey = [***], folderPath = [" + dir + "], mp4FileName = [" + name + "], thumbnailName = [" + thumbUrl + "], rotation = [" + rotation + "], callback = [" + callback + "]");
            String jsonStr = "{ \"fileInfo\": [ { \"fileUrl\": \"" + videoUrl + "\", \"key\": \"" + key + "\" } ] }";
            if (isHandleValid()) {
                ThingCameraSDKManager.Builder().getILog().d(TAG, "startVideoMessageDownload() called with: " + " fileInfo = [***]" + ", mp4FileName = [" + name + "], thumbnailName = [" + thumbUrl + "], callback = [" + callback + "]");
                return ThingCameraNative.startVideoMessageDownload(nativeHandle, jsonStr, dir, name, thumbUrl, 0, 0, 0, false, callback);
            }
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * videoUrl is forwarded as given, so it must already be in whatever form native code expects.
     * When option is null, the rotation, width and height sent are 0 and useFirstVideoResolution
     * is false.
     */
    @Override
    public int startVideoMessageDownloadV2(String videoUrl, String dir, String name, String thumbUrl, ThingMediaProcessOption option, ThingProgressiveCallback callback) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG, "startVideoMessageDownload() called with: " + " fileInfo = [" + videoUrl + "]" + ", mp4FileName = [" + name + "], thumbnailName = [" + thumbUrl + "], callback = [" + callback + "]");
            int width = 0;
            int height = 0;
            int rotation = 0;
            boolean useFirstVideoResolution = false;
            // A non-null option replaces all four defaults at once. For example, a 1280x720 option
            // sends width 1280 and height 720, together with its rotation value() and resolution
            // flag.
            if (option != null){
                width = option.getTargetWidth();
                height = option.getTargetHeight();
                rotation = option.getRotation().value();
                useFirstVideoResolution = option.isUseFirstVideoResolution();
            }
            return ThingCameraNative.startVideoMessageDownload(nativeHandle, videoUrl, dir, name, thumbUrl, rotation, width, height, useFirstVideoResolution, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * start and end are int times passed as given, and the image is saved as name under thumbDir.
     */
    @Override
    public int downloadPlaybackImage(int start, int end, String thumbDir, String name, ThingBaseCallback callback) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG, "downloadPlaybackImage() called with: startTime = ["
                    + start + "], stopTime = [" + end
                    + "], folder = [" + thumbDir + "], savaFilename = [" + name + "], callback = [" + callback + "]");
            return ThingCameraNative.downloadPlaybackImage(nativeHandle, start, end, thumbDir, name, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Adds imageSize to the V1 arguments and uses the native downloadPlaybackImageV2. The log
     * shows imageSize under the label encrypt.
     */
    @Override
    public int downloadPlaybackImageV2(int start, int end, int imageSize, String thumbDir, String name, ThingBaseCallback callback) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG, "downloadPlaybackImage() called with: startTime = [" + start
                    + "], stopTime = [" + end
                    + "], folder = [" + thumbDir + "], savaFilename = [" + name + "], callback = [" + callback
                    + "], encrypt = [" + imageSize + "}");
            return ThingCameraNative.downloadPlaybackImageV2(nativeHandle, start, end, imageSize, thumbDir, name, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * The split JSON goes through unchanged and is logged under jsonFeatures.
     */
    @Override
    public int setVideoSplitInfo(String jsonSplit) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG,"setVideoSplitInfo() called with jsonFeatures=[" + jsonSplit + "]");
            return ThingCameraNative.setVideoSplitInfo(nativeHandle, jsonSplit);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Returns a double. The zero-handle error is widened to -10000.0, so a caller cannot tell it
     * apart from a real reading by type alone.
     */
    @Override
    public double getInstantaneousBitRateKBps() {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG,"getInstantaneousBitRateKBps() called");
            return ThingCameraNative.getInstantaneousBitRateKBps(nativeHandle);
        }

        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Logs through ApiParamsFactory.t with the startVideoTalk message. The native pause receives
     * the callback.
     */
    @Override
    public int pauseVideoTalk(ThingBaseCallback callback) {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG, "startVideoTalk() ");
            return ThingCameraNative.pauseVideoTalk(nativeHandle, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Resume counterpart of pauseVideoTalk. It also uses the startVideoTalk message, and the
     * callback goes to native code.
     */
    @Override
    public int resumeVideoTalk(ThingBaseCallback callback) {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG, "startVideoTalk() ");
            return ThingCameraNative.resumeVideoTalk(nativeHandle, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * The pause, resume and stop controls for video and audio messages take no callback. Each
     * returns only the native code, or -10000 without a session.
     */
    @Override
    public int pauseVideoMessage() {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG, "pauseVideoMessage() called");
            return ThingCameraNative.pauseVideoMessage(nativeHandle);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int resumeVideoMessage() {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG, "resumeVideoMessage() called");
            return ThingCameraNative.resumeVideoMessage(nativeHandle);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int stopVideoMessage() {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG, "stopVideoMessage() called");
            return ThingCameraNative.stopVideoMessage(nativeHandle);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Video message download controls hand their callback to native code, unlike the cloud
     * download controls, which call their callback here.
     */
    @Override
    public int pauseVideoMessageDownload(ThingBaseCallback callback) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG, "pauseVideoMessageDownload() called with: callback = [" + callback + "]");
            return ThingCameraNative.pauseVideoMessageDownload(nativeHandle, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int resumeVideoMessageDownload(ThingBaseCallback callback) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG, "resumeVideoMessageDownload() called with: callback = [" + callback + "]");
            return ThingCameraNative.resumeVideoMessageDownload(nativeHandle, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Cancels the video message download, with the result reported through callback by native
     * code.
     */
    @Override
    public int cancelVideoMessageDownload(ThingBaseCallback callback) {
        if (isHandleValid()) {
            ThingCameraSDKManager.Builder().getILog().d(TAG, "cancelVideoMessageDownload() called with: callback = [" + callback + "]");
            return ThingCameraNative.cancelVideoMessageDownload(nativeHandle, callback);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    /**
     * Audio message playback controls mirror the video message ones: no arguments besides the
     * handle, and the native code is returned as is.
     */
    @Override
    public int pauseAudioMessage() {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG, "pauseAudioMessage() called");
            return ThingCameraNative.pauseAudioMessage(nativeHandle);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int resumeAudioMessage() {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG, "resumeAudioMessage() called");
            return ThingCameraNative.resumeAudioMessage(nativeHandle);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }

    @Override
    public int stopAudioMessage() {
        if (isHandleValid()) {
            ApiParamsFactory.t(TAG, "stopAudioMessage() called");
            return ThingCameraNative.stopAudioMessage(nativeHandle);
        }
        return ERROR_CODE_NATIVE_HANDLE_INVALID;
    }


}
