// Stand-in for the camera device on the far side of the IPC SDK's camera (ICameraP2P): the IPC SDK
// camera IPCThingP2PCamera, the native camera engine under it (v2/MediaCameraImpl over
// nativeapi.ThingCameraNative and the P2P library) and the device itself are not in the build. It
// plays one camera: it connects to a device the home data knows (online), streams I420 frames of a
// moving test pattern at 15 fps of the device's size (skills "videoWidth"/"videoHeight", default
// 640x360; clarity 2 halves each side) with 8 kHz PCM while not muted, writes a snapshot of the last
// frame as a JPEG and a recording of the frames as YUV4MPEG2, and keeps mute, clarity and talk
// state. Features it has no counterpart for (playback, album, video talk, capture) fail with -1364.
package com.calverex.camera.standin;

import android.content.Context;
import android.graphics.Bitmap;

import com.calverex.smart.android.camera.sdk.bean.IPCSnapshotConfig;
import com.calverex.smart.camera.camerasdk.bean.ThingAudioFrameInfo;
import com.calverex.smart.camera.camerasdk.bean.ThingVideoFrameInfo;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.AbsP2pCameraListener;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.FileDownLoadProgressCallBack;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.FileDownloadFinishCallBack;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.IRegistorIOTCListener;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.ISpeakerEchoProcessor;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OnP2PCameraListener;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.ProgressCallBack;
import com.calverex.smart.camera.ipccamerasdk.bean.ConfigCameraBean;
import com.calverex.smart.camera.ipccamerasdk.bean.PlayBackDownloadParam;
import com.calverex.smart.camera.ipccamerasdk.http.IHttpProxy;
import com.calverex.smart.camera.ipccamerasdk.p2p.ICameraP2P;
import com.calverex.smart.camera.utils.chaos.thread.CameraExecutor;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CameraDeviceStandIn implements ICameraP2P {
    public static final int NOT_CREATED = -1360;
    public static final int DEVICE_OFFLINE = -3;
    public static final int NOT_CONNECTED = -10002;
    public static final int NOT_PREVIEWING = -20006;
    public static final int NOT_SUPPORTED = -1364;
    private static final int FPS = 15;

    private final CameraExecutor executor = new CameraExecutor("ipcsdk-standin");
    private final List<AbsP2pCameraListener> listeners = new CopyOnWriteArrayList<>();
    private final List<WeakReference<IRegistorIOTCListener>> views = new CopyOnWriteArrayList<>();
    private ScheduledExecutorService clock;
    private ScheduledFuture<?> stream;
    private String devId;
    private int fullWidth = 640;
    private int fullHeight = 360;
    private volatile boolean connected;
    private volatile int sessionId;
    private volatile int mute = 1;
    private volatile int clarity = 4;
    private volatile boolean talking;
    private volatile long frameNo;
    private volatile byte[] lastFrame;
    private volatile int lastWidth;
    private volatile int lastHeight;
    private OutputStream recording;
    private String recordingPath;

    @Override
    public void createDevice(OperationDelegateCallBack callBack, ConfigCameraBean bean) {
        DeviceBean deviceBean = bean == null ? null : ThingHomeSdk.getDataInstance().getDeviceBean(bean.getDevId());
        if (deviceBean == null) {
            callBack.onFailure(0, 0, NOT_CREATED);
            return;
        }
        devId = bean.getDevId();
        Map<String, Object> skills = deviceBean.getSkills();
        if (skills != null && skills.get("videoWidth") instanceof Number && skills.get("videoHeight") instanceof Number) {
            fullWidth = ((Number) skills.get("videoWidth")).intValue();
            fullHeight = ((Number) skills.get("videoHeight")).intValue();
        }
        callBack.onSuccess(0, 0, "");
    }

    @Override
    public void connect(OperationDelegateCallBack callBack) {
        DeviceBean deviceBean = devId == null ? null : ThingHomeSdk.getDataInstance().getDeviceBean(devId);
        if (deviceBean == null) {
            callBack.onFailure(sessionId, 0, NOT_CREATED);
        } else if (!Boolean.TRUE.equals(deviceBean.getIsOnline())) {
            callBack.onFailure(sessionId, 0, DEVICE_OFFLINE);
        } else {
            connected = true;
            sessionId++;
            callBack.onSuccess(sessionId, 0, "");
        }
    }

    @Override
    public boolean isConnecting() {
        return connected;
    }

    @Override
    public java.util.concurrent.Executor getExecutor() {
        return executor;
    }

    @Override
    public void generateCameraView(Object cameraView) {
        if (cameraView instanceof IRegistorIOTCListener) {
            for (WeakReference<IRegistorIOTCListener> view : views) {
                if (view.get() == cameraView) {
                    return;
                }
            }
            views.add(new WeakReference<>((IRegistorIOTCListener) cameraView));
        }
    }

    @Override
    public void registerP2PCameraListener(AbsP2pCameraListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeOnP2PCameraListener(AbsP2pCameraListener listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized void startPreview(int mode, OperationDelegateCallBack callBack) {
        if (!connected) {
            callBack.onFailure(sessionId, 0, NOT_CONNECTED);
            return;
        }
        clarity = mode;
        if (stream == null) {
            if (clock == null) {
                clock = Executors.newSingleThreadScheduledExecutor(r -> {
                    Thread thread = new Thread(r, "camera-standin-frames");
                    thread.setDaemon(true);
                    return thread;
                });
            }
            stream = clock.scheduleAtFixedRate(this::sendFrame, 0, 1000 / FPS, TimeUnit.MILLISECONDS);
        }
        callBack.onSuccess(sessionId, 0, "");
    }

    @Override
    public void startPreview(OperationDelegateCallBack callBack) {
        startPreview(clarity, callBack);
    }

    @Override
    public synchronized int stopPreview(OperationDelegateCallBack callBack) {
        if (stream != null) {
            stream.cancel(false);
            stream = null;
        }
        if (callBack != null) {
            callBack.onSuccess(sessionId, 0, "");
        }
        return 0;
    }

    @Override
    public void disconnect(boolean disIpc, OperationDelegateCallBack callBack) {
        disconnect(callBack);
    }

    @Override
    public void disconnect(OperationDelegateCallBack callBack) {
        stopPreview(null);
        closeRecording();
        connected = false;
        talking = false;
        if (callBack != null) {
            callBack.onSuccess(sessionId, 0, "");
        }
    }

    @Override
    public synchronized void destroyP2P() {
        disconnect(null);
        if (clock != null) {
            clock.shutdownNow();
            clock = null;
        }
        listeners.clear();
        views.clear();
    }

    @Override
    public void setMute(PLAYMODE playMode, int mute, OperationDelegateCallBack callBack) {
        this.mute = mute;
        if (callBack != null) {
            callBack.onSuccess(sessionId, 0, String.valueOf(mute));
        }
    }

    @Override
    public int getMute(PLAYMODE playMode) {
        return mute;
    }

    @Override
    public void setVideoClarity(int clarity, OperationDelegateCallBack callBack) {
        if (!connected) {
            if (callBack != null) {
                callBack.onFailure(sessionId, 0, NOT_CONNECTED);
            }
            return;
        }
        this.clarity = clarity;
        if (callBack != null) {
            callBack.onSuccess(sessionId, 0, String.valueOf(clarity));
        }
    }

    @Override
    public void getVideoClarity(OperationDelegateCallBack callBack) {
        callBack.onSuccess(sessionId, 0, String.valueOf(clarity));
    }

    @Override
    public void startAudioTalk(OperationDelegateCallBack callBack) {
        if (!connected) {
            callBack.onFailure(sessionId, 0, NOT_CONNECTED);
            return;
        }
        talking = true;
        callBack.onSuccess(sessionId, 0, "");
    }

    @Override
    public int stopAudioTalk(OperationDelegateCallBack callBack) {
        talking = false;
        if (callBack != null) {
            callBack.onSuccess(sessionId, 0, "");
        }
        return 0;
    }

    @Override
    public boolean isTalking() {
        return talking;
    }

    @Override
    public int snapshot(String filePath, Context context, PLAYMODE playMode, OperationDelegateCallBack callBack) {
        return snapshot(filePath, System.currentTimeMillis() + ".jpg", context, callBack);
    }

    @Override
    public int snapshot(String filePath, Context context, PLAYMODE playMode, int mode, OperationDelegateCallBack callBack) {
        return snapshot(filePath, context, playMode, callBack);
    }

    /**
     * filePath is a folder, or a file when it ends in ".jpg"/".jpeg"/".png" (then fileName is not used).
     */
    @Override
    public int snapshot(String filePath, String fileName, Context context, OperationDelegateCallBack callBack) {
        byte[] frame = lastFrame;
        if (frame == null) {
            callBack.onFailure(sessionId, 0, NOT_PREVIEWING);
            return NOT_PREVIEWING;
        }
        String lower = filePath.toLowerCase();
        File file = lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") ? new File(filePath) : new File(filePath, fileName);
        int w = lastWidth;
        int h = lastHeight;
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int l = frame[y * w + x] & 0xff;
                argb[y * w + x] = 0xff000000 | (l << 16) | (l << 8) | l;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(lower.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            callBack.onFailure(sessionId, 0, -1);
            return -1;
        }
        callBack.onSuccess(sessionId, 0, file.getAbsolutePath());
        return 0;
    }

    @Override
    public synchronized int startRecordLocalMp4(String filePath, String fileName, Context context, OperationDelegateCallBack callBack) {
        if (stream == null) {
            callBack.onFailure(sessionId, 0, NOT_PREVIEWING);
            return NOT_PREVIEWING;
        }
        File file = new File(filePath, fileName);
        file.getAbsoluteFile().getParentFile().mkdirs();
        try {
            recording = new FileOutputStream(file);
            recording.write(("YUV4MPEG2 W" + width() + " H" + height() + " F" + FPS + ":1 Ip A1:1 C420jpeg\n").getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            recording = null;
            callBack.onFailure(sessionId, 0, -1);
            return -1;
        }
        recordingPath = file.getAbsolutePath();
        callBack.onSuccess(sessionId, 0, recordingPath);
        return 0;
    }

    @Override
    public int stopRecordLocalMp4(OperationDelegateCallBack callBack) {
        String path = closeRecording();
        if (path == null) {
            callBack.onFailure(sessionId, 0, -1);
            return -1;
        }
        callBack.onSuccess(sessionId, 0, path);
        return 0;
    }

    @Override
    public boolean isRecording() {
        return recording != null;
    }

    private synchronized String closeRecording() {
        String path = recordingPath;
        if (recording != null) {
            try {
                recording.close();
            } catch (IOException ignored) {
            }
        }
        recording = null;
        recordingPath = null;
        return path;
    }

    private int width() {
        return clarity == 2 ? fullWidth / 2 : fullWidth;
    }

    private int height() {
        return clarity == 2 ? fullHeight / 2 : fullHeight;
    }

    /** One frame of the test pattern: diagonal luma bands and a bright square moving left to right. */
    private void sendFrame() {
        int w = width();
        int h = height();
        long n = frameNo++;
        byte[] i420 = new byte[w * h * 3 / 2];
        int box = Math.max(h / 4, 2);
        int bx = (int) ((n * 8) % Math.max(w - box, 1));
        int by = (h - box) / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean inBox = x >= bx && x < bx + box && y >= by && y < by + box;
                i420[y * w + x] = (byte) (inBox ? 235 : 16 + ((x + y + (int) n * 4) % 128));
            }
        }
        for (int i = w * h; i < i420.length; i++) {
            i420[i] = (byte) 128;
        }
        lastFrame = i420;
        lastWidth = w;
        lastHeight = h;
        synchronized (this) {
            if (recording != null) {
                try {
                    recording.write("FRAME\n".getBytes(StandardCharsets.US_ASCII));
                    recording.write(i420);
                } catch (IOException e) {
                    closeRecording();
                }
            }
        }
        long timestamp = n * 1000 / FPS;
        ThingVideoFrameInfo info = new ThingVideoFrameInfo(w, h, FPS, n % FPS == 0 ? 1 : 0, timestamp, 0, 0);
        ByteBuffer yb = ByteBuffer.wrap(i420, 0, w * h).slice();
        ByteBuffer ub = ByteBuffer.wrap(i420, w * h, w * h / 4).slice();
        ByteBuffer vb = ByteBuffer.wrap(i420, w * h * 5 / 4, w * h / 4).slice();
        for (WeakReference<IRegistorIOTCListener> ref : views) {
            IRegistorIOTCListener view = ref.get();
            if (view == null) {
                views.remove(ref);
            } else {
                view.receiveFrameYUVData(sessionId, yb.duplicate(), ub.duplicate(), vb.duplicate(), info, null);
            }
        }
        for (AbsP2pCameraListener listener : listeners) {
            listener.onReceiveFrameYUVData(sessionId, yb.duplicate(), ub.duplicate(), vb.duplicate(), info, null);
        }
        if (mute == 0) {
            ByteBuffer pcm = ByteBuffer.allocate(8000 * 2 / FPS);
            ThingAudioFrameInfo audio = new ThingAudioFrameInfo(8000, 1, 16, timestamp);
            for (WeakReference<IRegistorIOTCListener> ref : views) {
                IRegistorIOTCListener view = ref.get();
                if (view != null) {
                    view.receivePCMData(sessionId, pcm.duplicate(), audio, null);
                }
            }
        }
    }

    private void unsupported(OperationDelegateCallBack callBack) {
        if (callBack != null) {
            callBack.onFailure(sessionId, 0, NOT_SUPPORTED);
        }
    }

    @Override
    public void setSupportAov(boolean isSupport) {
    }

    @Override
    public void connectPlayback() {
    }

    @Override
    public void registerSpeakerEchoProcessor(ISpeakerEchoProcessor processor) {
    }

    @Override
    public void unregisterSpeakerEchoProcessor() {
    }

    @Override
    public void startPlayBack(int year, int month, int day, OperationDelegateCallBack successCallBack, OperationDelegateCallBack finishCallBack) {
        unsupported(finishCallBack);
    }

    @Override
    public void stopPlayBack(OperationDelegateCallBack callBack) {
        unsupported(callBack);
    }

    @Override
    public void pausePlayBack(OperationDelegateCallBack callBack) {
        unsupported(callBack);
    }

    @Override
    public void resumePlayBack(OperationDelegateCallBack callBack) {
        unsupported(callBack);
    }

    @Override
    public void switchChannel(int channel, OperationDelegateCallBack callBack) {
        unsupported(callBack);
    }

    @Override
    public int startVideoCapture(int maxWidth, int maxHeight, int minFrameRate) {
        return NOT_SUPPORTED;
    }

    @Override
    public int stopVideoCapture() {
        return NOT_SUPPORTED;
    }

    @Override
    public int switchCamera() {
        return NOT_SUPPORTED;
    }

    @Override
    public void pausePlayBackDownload(OperationDelegateCallBack callBack) {
        unsupported(callBack);
    }

    @Override
    public void resumePlayBackDownload(OperationDelegateCallBack callBack) {
        unsupported(callBack);
    }

    @Override
    public void stopPlayBackDownload(OperationDelegateCallBack callBack) {
        unsupported(callBack);
    }

    @Override
    public void setRecordMute(PLAYMODE playMode) {
    }

    @Override
    public double getVideoBitRateKbps() {
        return 0;
    }

    @Override
    public void startVideoTalk(OperationDelegateCallBack successCallBack) {
        unsupported(successCallBack);
    }

    @Override
    public void pauseVideoTalk(OperationDelegateCallBack successCallBack) {
        unsupported(successCallBack);
    }

    @Override
    public void resumeVideoTalk(OperationDelegateCallBack successCallBack) {
        unsupported(successCallBack);
    }

    @Override
    public void stopVideoTalk(OperationDelegateCallBack successCallBack) {
        unsupported(successCallBack);
    }

    @Override
    public void setLoudSpeakerStatus(boolean status) {
    }

    @Override
    public void setHttpProxy(IHttpProxy httpProxy) {
    }

    @Override
    public void setEnableIVA(boolean enable) {
    }

    @Override
    public void setSmartRectFeatures(String features) {
    }

    @Override
    public void queryRecordTimeSliceByDay(int year, int month, int day, int param, OperationDelegateCallBack successCallBack) {
        unsupported(successCallBack);
    }

    @Override
    public void queryRecordTimeSliceByDay(int year, int month, int day, OperationDelegateCallBack successCallBack) {
        unsupported(successCallBack);
    }

    @Override
    public void queryEventRecordTimeSliceByDay(int year, int month, int day, int type, OperationDelegateCallBack successCallBack) {
        unsupported(successCallBack);
    }

    @Override
    public int snapshotSilence(String filePath, String fileName) {
        return NOT_SUPPORTED;
    }

    @Override
    public int snapshotWithConfig(Context context, IPCSnapshotConfig ipcSnapshotConfig, OperationDelegateCallBack operationDelegateCallBack) {
        unsupported(operationDelegateCallBack);
        return NOT_SUPPORTED;
    }

    @Override
    public int getCurrentConnectionType() {
        return NOT_SUPPORTED;
    }

    @Override
    public void queryRecordDaysByMonth(int year, int month, OperationDelegateCallBack successCallBack) {
        unsupported(successCallBack);
    }

    @Override
    public void registerSlicePlayStartListener(OperationDelegateCallBack startSliceCallBack) {
        unsupported(startSliceCallBack);
    }

    @Override
    public void unRegisterSlicePlayStartListener() {
    }

    @Override
    public void startPlayAlbumFile(int clarity, String fileId, String filePath, boolean isHomePage, OperationDelegateCallBack successCallBack, OperationDelegateCallBack failCallBack) {
        unsupported(failCallBack);
    }

    @Override
    public void pausePlayAlbumFile(OperationDelegateCallBack stopCallBack) {
        unsupported(stopCallBack);
    }

    @Override
    public void resumePlayAlbumFile(OperationDelegateCallBack resumeCallBack) {
        unsupported(resumeCallBack);
    }

    @Override
    public void stopPlayAlbumFile(OperationDelegateCallBack stopCallBack) {
        unsupported(stopCallBack);
    }

    @Override
    public void queryAlbumFileIndex(String type, OperationDelegateCallBack callBack) {
        unsupported(callBack);
    }

    @Override
    public void startDownloadAlbumFile(String type, String fileId, String path, boolean isSave, OperationDelegateCallBack callBack, ProgressCallBack pc, FileDownLoadProgressCallBack fdc, FileDownloadFinishCallBack finishCallBack) {
        unsupported(callBack);
    }

    @Override
    public void cancelDownloadAlbumFile(OperationDelegateCallBack callBack) {
        unsupported(callBack);
    }

    @Override
    public void deleteAlbumFile(String ids, String uuid, OperationDelegateCallBack successCallBack, OperationDelegateCallBack failCallBack) {
        unsupported(failCallBack);
    }

    @Override
    public void deletePlaybackDataByDay(String time, OperationDelegateCallBack successCallBack, OperationDelegateCallBack failCallBack) {
        unsupported(failCallBack);
    }

    @Override
    public String getDayKey() {
        return null;
    }

    @Override
    public String getMonthKey() {
        return null;
    }

    @Override
    public void setAudioEffect(int openEffect) {
    }

    @Override
    public void setPlayBackSpeed(int index, OperationDelegateCallBack operationDelegateCallBack) {
        unsupported(operationDelegateCallBack);
    }

    @Override
    public void setDeviceFeatures(String featuresJason) {
    }

    @Override
    public void registorOnP2PCameraListener(OnP2PCameraListener listener) {
    }

    @Override
    public void sendAudioTalkData(byte[] data, int length) {
    }

    @Override
    public void enableAudioAEC(boolean isOpen, OperationDelegateCallBack successCallBack) {
        unsupported(successCallBack);
    }

    @Override
    public void enableAudioAGC(boolean isOpen, OperationDelegateCallBack successCallBack) {
        unsupported(successCallBack);
    }

    @Override
    public void enableAudioNS(boolean isOpen, OperationDelegateCallBack successCallBack) {
        unsupported(successCallBack);
    }

    @Override
    public void createDevice(OperationDelegateCallBack callBack, int clientType, String... parms) {
        unsupported(callBack);
    }

    @Override
    public void connect(OperationDelegateCallBack callBack, String... parms) {
        unsupported(callBack);
    }

    @Override
    public void connect2(OperationDelegateCallBack callBack) {
        connect(callBack);
    }

    @Override
    public boolean getLinkedToNvr() {
        return false;
    }

    @Override
    public void linkToNvr(String subDid, String nvrDid, int channelId, int sessionId, String pwd, String corsProtocolStr, OperationDelegateCallBack callBack) {
        unsupported(callBack);
    }

    @Override
    public void unLinkToNvr() {
    }

    @Override
    public void destroyCameraView() {
    }

    @Override
    public void deAllModules() {
    }

    @Override
    public void startPlayBackWithEncryption(int start, int end, int playTime, OperationDelegateCallBack callBack, OperationDelegateCallBack finishCallBack) {
        unsupported(callBack);
    }

    @Override
    public void startPlayBack(int playTime, int mode, String jsonTimeFragments, boolean encryption, OperationDelegateCallBack callBack, OperationDelegateCallBack finishCallBack) {
        unsupported(callBack);
    }

    @Override
    public void queryRecordTimeSliceByDayWithEncryption(int year, int month, int day, OperationDelegateCallBack callBack) {
        unsupported(callBack);
    }

    @Override
    public void queryRecordTimeSliceByDayV3(int year, int month, int day, boolean encryption, OperationDelegateCallBack callBack) {
        unsupported(callBack);
    }

    @Override
    public int startRecordWithFilePath(String filePath, String fileName, OperationDelegateCallBack callBack) {
        return startRecordLocalMp4(filePath, fileName, null, callBack);
    }

    @Override
    public int startRecordLocalMp4(String filePath, String fileName, Context context, int rotateMode, OperationDelegateCallBack callBack) {
        return startRecordLocalMp4(filePath, fileName, context, callBack);
    }

    @Override
    public int startRecordLocalMp4WithoutAudio(String filePath, String recordName, Context context) {
        return NOT_SUPPORTED;
    }

    @Override
    public void isEchoData(boolean isEchoData) {
    }

    @Override
    public void setEchoData(boolean isEchoData) {
    }

    @Override
    public void downloadPlaybackEventImage(int index, int group, String storePlace, String absoluteFilePath, OperationDelegateCallBack callBack) {
        unsupported(callBack);
    }

    @Override
    public void startPlayBackDownload(PlayBackDownloadParam playBackDownloadParam) {
        unsupported(playBackDownloadParam.callBack);
    }

    @Override
    public void deletePlaybackDataByFragments(String fragments, OperationDelegateCallBack callBack, OperationDelegateCallBack finishCallBack) {
        unsupported(callBack);
    }

    @Override
    public void removeOnP2PCameraListener() {
    }
}
