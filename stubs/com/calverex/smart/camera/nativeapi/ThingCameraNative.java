// Stand-in for the camera engine's JNI class and the native library under it (P2P, decoding,
// recording) together with the camera device at the far end: neither is in the build. One
// camera per handle. It connects to a device that its own entry in the cloud stand-in's settings
// (CloudStandIn.deviceEntry) declares online (offline gives a P2P
// timeout, an unknown id a failed connect), streams I420 frames of a moving test pattern at 15
// fps of the device's size (skills "videoWidth"/"videoHeight", default 640x360; clarity 2 halves
// each side) with 8 kHz PCM while not muted, writes a snapshot of the last frame as a JPEG and a
// recording of the frames as YUV4MPEG2 with its first frame as the thumbnail, and keeps mute, clarity and
// talk state. Answers come on the camera's own thread, as the engine's do. Features it has no
// counterpart for (playback, album, cloud, video talk, capture, station and media-only cameras)
// return -1364.
package com.calverex.smart.camera.nativeapi;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.calverex.cloud.standin.CloudStandIn;
import com.calverex.smart.android.network.ICloudTransport;
import com.calverex.smart.android.network.ThingSmartNetWork;
import com.calverex.smart.camera.api.ThingCameraListener;
import com.calverex.smart.camera.bean.ThingCameraAudioFrame;
import com.calverex.smart.camera.bean.ThingCameraVideoFrame;
import com.calverex.smart.camera.callback.ThingBaseCallback;
import com.calverex.smart.camera.callback.ThingFileDownloadCallback;
import com.calverex.smart.camera.callback.ThingFinishableCallback;
import com.calverex.smart.camera.callback.ThingProgressiveCallback;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ThingCameraNative {
    public static final int NOT_SUPPORTED = -1364;
    public static final int CONNECT_FAILED = -3;
    public static final int CONNECT_TIMEOUT = -50;
    public static final int NOT_CONNECTED = -10002;
    public static final int NOT_PREVIEWING = -20006;
    private static final int FPS = 15;
    private static final AtomicLong HANDLES = new AtomicLong();
    private static final Map<Long, Camera> CAMERAS = new ConcurrentHashMap<>();

    /** One native camera and the device it reaches. */
    private static final class Camera {
        final String did;
        final ThingCameraListener listener;
        final ScheduledExecutorService thread;
        ScheduledFuture<?> stream;
        int fullWidth = 640;
        int fullHeight = 360;
        volatile int sessionId = -1;
        int sessions;
        volatile int mute = 1;
        volatile int clarity = 4;
        volatile boolean talking;
        long frameNo;
        volatile byte[] lastFrame;
        volatile int lastWidth;
        volatile int lastHeight;
        OutputStream recording;
        String thumbPath;

        Camera(String did, ThingCameraListener listener) {
            this.did = did;
            this.listener = listener;
            this.thread = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "camera-native-" + did);
                t.setDaemon(true);
                return t;
            });
        }

        int width() {
            return clarity == 2 ? fullWidth / 2 : fullWidth;
        }

        int height() {
            return clarity == 2 ? fullHeight / 2 : fullHeight;
        }

        /** One frame of the test pattern: diagonal luma bands and a bright square moving left to right. */
        synchronized void sendFrame() {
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
            if (recording != null) {
                try {
                    if (thumbPath != null) {
                        writeJpeg(thumbPath, i420, w, h);
                        thumbPath = null;
                    }
                    recording.write("FRAME\n".getBytes(StandardCharsets.US_ASCII));
                    recording.write(i420);
                } catch (IOException e) {
                    closeRecording();
                }
            }
            long timestamp = n * 1000 / FPS;
            ThingCameraVideoFrame frame = new ThingCameraVideoFrame(w, h, FPS, n % FPS == 0 ? 1 : 0, timestamp, 0, 0);
            listener.onVideoFrameRecved(sessionId, ByteBuffer.wrap(i420, 0, w * h).slice(),
                    ByteBuffer.wrap(i420, w * h, w * h / 4).slice(), ByteBuffer.wrap(i420, w * h * 5 / 4, w * h / 4).slice(), frame);
            if (mute == 0) {
                ThingCameraAudioFrame audio = new ThingCameraAudioFrame();
                audio.nSampleRate = 8000;
                audio.nChannelNum = 1;
                audio.nBitWidth = 16;
                audio.nTimeStamp = timestamp;
                listener.onAudioFrameRecved(sessionId, ByteBuffer.allocate(8000 * 2 / FPS), audio);
            }
        }

        synchronized boolean closeRecording() {
            if (recording == null) {
                return false;
            }
            try {
                recording.close();
            } catch (IOException ignored) {
            }
            recording = null;
            thumbPath = null;
            return true;
        }

        synchronized void stopStream() {
            if (stream != null) {
                stream.cancel(false);
                stream = null;
            }
        }
    }

    /** The frame's luma as a grey JPEG. */
    private static void writeJpeg(String path, byte[] i420, int w, int h) throws IOException {
        int[] argb = new int[w * h];
        for (int i = 0; i < w * h; i++) {
            int l = i420[i] & 0xff;
            argb[i] = 0xff000000 | (l << 16) | (l << 8) | l;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static Camera camera(long handle) {
        return CAMERAS.get(handle);
    }

    private static Camera connected(long handle) {
        Camera camera = CAMERAS.get(handle);
        return camera != null && camera.sessionId >= 0 ? camera : null;
    }

    private static void answer(Camera camera, ThingBaseCallback callback, String data, int code) {
        camera.thread.execute(() -> callback.onResponse(data, code));
    }

    public static long createSimpleCamera(String uid, int type, String suid, ThingCameraListener listener) {
        long handle = HANDLES.incrementAndGet();
        CAMERAS.put(handle, new Camera(uid, listener));
        return handle;
    }

    public static long createStationCamera(String uuid, String did, String token, int type, String suid, ThingCameraListener listener) {
        return 0;
    }

    public static long createMediaCamera(ThingCameraListener listener) {
        return 0;
    }

    public static int connect(long handle, String pPPPChannel, String pPPPUser, String msgInfo, String routeInfo, String data, boolean bWakeUpCall, int arqMode) {
        return connect4ppcs(handle, pPPPChannel, pPPPUser, msgInfo, routeInfo);
    }

    /** The device answers when the cloud stand-in declares it and it is online; the new session's id. */
    public static int connect4ppcs(long handle, String pPPPChannel, String pPPPUser, String msgInfo, String routeInfo) {
        Camera camera = camera(handle);
        ICloudTransport cloud = ThingSmartNetWork.getTransport();
        JSONObject device = camera == null || !(cloud instanceof CloudStandIn) ? null : ((CloudStandIn) cloud).deviceEntry(camera.did);
        if (device == null) {
            return CONNECT_FAILED;
        }
        if (!device.getBooleanValue("online")) {
            return CONNECT_TIMEOUT;
        }
        JSONObject skills = device.getJSONObject("skills");
        if (skills != null && skills.get("videoWidth") instanceof Number && skills.get("videoHeight") instanceof Number) {
            camera.fullWidth = ((Number) skills.get("videoWidth")).intValue();
            camera.fullHeight = ((Number) skills.get("videoHeight")).intValue();
        }
        if (camera.sessionId < 0) {
            camera.sessionId = camera.sessions++;
        }
        return camera.sessionId;
    }

    public static int disconnect(long handle, boolean bWakeUpCall) {
        Camera camera = camera(handle);
        if (camera == null) {
            return NOT_CONNECTED;
        }
        camera.stopStream();
        camera.closeRecording();
        camera.talking = false;
        camera.sessionId = -1;
        return 0;
    }

    public static int destroy(long handle) {
        disconnect(handle, false);
        Camera camera = CAMERAS.remove(handle);
        if (camera != null) {
            camera.thread.shutdown();
        }
        return 0;
    }

    public static int startPreview(long handle, int clarity, int videoFormat, int audioFormat, ThingBaseCallback callback) {
        Camera camera = connected(handle);
        if (camera == null) {
            return NOT_CONNECTED;
        }
        synchronized (camera) {
            camera.clarity = clarity;
            if (camera.stream == null) {
                camera.stream = camera.thread.scheduleAtFixedRate(camera::sendFrame, 1000 / FPS, 1000 / FPS, TimeUnit.MILLISECONDS);
            }
        }
        answer(camera, callback, "{}", 0);
        return 0;
    }

    public static int stopPreview(long handle, ThingBaseCallback callback) {
        Camera camera = camera(handle);
        if (camera == null) {
            return NOT_CONNECTED;
        }
        camera.stopStream();
        answer(camera, callback, "{}", 0);
        return 0;
    }

    /** The last frame as a JPEG at the path; a rotated snapshot is left to the caller. */
    public static int snapshot(long handle, String absoluteFilePath, int rotation, int targetWidth, int targetHeight) {
        Camera camera = camera(handle);
        byte[] frame = camera == null ? null : camera.lastFrame;
        if (frame == null) {
            return NOT_PREVIEWING;
        }
        if (rotation != 0) {
            return NOT_SUPPORTED;
        }
        try {
            writeJpeg(absoluteFilePath, frame, camera.lastWidth, camera.lastHeight);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Records the frames from now as YUV4MPEG2 at folder + name; the first one is the thumbnail. */
    public static int startRecordLocalMp4(long handle, String folderPath, String filename, String thumbFilename, int rotate, int width, int height) {
        Camera camera = camera(handle);
        if (camera == null || camera.stream == null) {
            return NOT_PREVIEWING;
        }
        synchronized (camera) {
            try {
                camera.recording = new FileOutputStream(folderPath + filename);
                camera.recording.write(("YUV4MPEG2 W" + camera.width() + " H" + camera.height() + " F" + FPS + ":1 Ip A1:1 C420jpeg\n").getBytes(StandardCharsets.US_ASCII));
            } catch (IOException e) {
                camera.recording = null;
                return -1;
            }
            camera.thumbPath = folderPath + thumbFilename;
        }
        return 0;
    }

    public static int stopRecordLocalMp4(long handle, int targetWidth, int targetHeight) {
        Camera camera = camera(handle);
        return camera != null && camera.closeRecording() ? 0 : -1;
    }

    public static int setMute(long handle, int mute) {
        Camera camera = camera(handle);
        if (camera == null) {
            return NOT_CONNECTED;
        }
        camera.mute = mute;
        return 0;
    }

    public static int setVideoClarity(long handle, int clarity, ThingBaseCallback callback) {
        Camera camera = connected(handle);
        if (camera == null) {
            return NOT_CONNECTED;
        }
        camera.clarity = clarity;
        answer(camera, callback, "{\"cur_mode\":" + clarity + "}", 0);
        return 0;
    }

    public static int getVideoClarity(long handle, ThingBaseCallback callback) {
        Camera camera = connected(handle);
        if (camera == null) {
            return NOT_CONNECTED;
        }
        answer(camera, callback, "{\"cur_mode\":" + camera.clarity + "}", 0);
        return 0;
    }

    public static int startAudioTalk(long handle, ThingBaseCallback callback) {
        Camera camera = connected(handle);
        if (camera == null) {
            return NOT_CONNECTED;
        }
        camera.talking = true;
        answer(camera, callback, "{}", 0);
        return 0;
    }

    public static int stopAudioTalk(long handle) {
        Camera camera = camera(handle);
        if (camera == null) {
            return NOT_CONNECTED;
        }
        camera.talking = false;
        return 0;
    }

    /** The talk audio the device takes while a talk is open; its length, or -1 without a talk. */
    public static int sendAudioTalkData(long handle, byte[] buf, int length) {
        Camera camera = camera(handle);
        if (camera == null || !camera.talking) {
            return -1;
        }
        return length;
    }

    public static int getAudioTalkParams(long handle, ThingBaseCallback result) {
        Camera camera = connected(handle);
        if (camera == null) {
            return NOT_CONNECTED;
        }
        answer(camera, result, "{\"samplerate\":8000,\"channels\":1}", 0);
        return 0;
    }

    public static int getCameraAbilitys(long handle, ThingBaseCallback callback) {
        Camera camera = connected(handle);
        if (camera == null) {
            return NOT_CONNECTED;
        }
        answer(camera, callback, "{\"width\":" + camera.fullWidth + ",\"height\":" + camera.fullHeight + "}", 0);
        return 0;
    }

    /** The device is reached over the P2P relay (0). */
    public static int getConnectionMode(long handle) {
        return connected(handle) == null ? NOT_CONNECTED : 0;
    }

    /** The raw I420 stream's rate while previewing. */
    public static double getInstantaneousBitRateKBps(long handle) {
        Camera camera = camera(handle);
        return camera == null || camera.stream == null ? 0 : camera.width() * camera.height() * 3 / 2.0 * FPS / 1024;
    }

    public static int setCameraConfig(long handle, String featureJsonString) {
        return camera(handle) == null ? NOT_CONNECTED : 0;
    }

    public static int setVideoSplitInfo(long handle, String jsonSplit) {
        return camera(handle) == null ? NOT_CONNECTED : 0;
    }

    public static int setDeviceFeatures(long handle, String featureJsonString) {
        return camera(handle) == null ? NOT_CONNECTED : 0;
    }

    public static int setSmartRectFeatures(long handle, String dataSource) {
        return camera(handle) == null ? NOT_CONNECTED : 0;
    }

    public static int enableIVA(long handle, boolean iva) {
        return camera(handle) == null ? NOT_CONNECTED : 0;
    }

    public static int isAOVDevice(long handle, boolean isAOV) {
        return camera(handle) == null ? NOT_CONNECTED : 0;
    }

    public static int setEncryptionInfo(long handle, String encryptInfo) {
        return camera(handle) == null ? NOT_CONNECTED : 0;
    }

    public static int setRemoteOnline(String deviceId) {
        return 0;
    }

    public static int enableAudioAEC(long handle, boolean aec) {
        return camera(handle) == null ? NOT_CONNECTED : 0;
    }

    public static int enableAudioAGC(long handle, boolean agc) {
        return camera(handle) == null ? NOT_CONNECTED : 0;
    }

    public static int enableAudioNS(long handle, boolean ns) {
        return camera(handle) == null ? NOT_CONNECTED : 0;
    }

    public static int enableAudioEffect(long handle, boolean effect) {
        return camera(handle) == null ? NOT_CONNECTED : 0;
    }

    public static int setAudioEffectParameters(long handle, boolean effectSwitch, float pitchRate, float roughRate, float echoRate, float echoDelay) {
        return camera(handle) == null ? NOT_CONNECTED : 0;
    }

    public static int cancelCloudDataDownload(long handle) {
        return NOT_SUPPORTED;
    }
    public static int cancelConvertIFrameToImageForVideoMessage(long handle) {
        return NOT_SUPPORTED;
    }
    public static int cancelDownloadAlbumFile(long handle, ThingBaseCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int cancelPlayAlbumFile(long handle, ThingBaseCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int cancelVideoMessageDownload(long handle, ThingBaseCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int configCloudDataTags(long handle, String dataTags) {
        return NOT_SUPPORTED;
    }
    public static String configCloudDataTagsV2(long handle, String dataTags) {
        return null;
    }
    public static int deletePlaybackDataByDay(long handle, String day, ThingFinishableCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int deletePlaybackDataByFragments(long handle, String fragStr, ThingFinishableCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int downloadPlaybackImageV2(long handle, int start, int end, int imageSize, String thumbDir, String name, ThingBaseCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int getRecordEventFragmentsByDayAndPageId(long handle, String lookupDate, int pageId, ThingBaseCallback result) {
        return NOT_SUPPORTED;
    }
    public static int getRecordFragmentsByDay(long handle, String lookupDate, int arg2, ThingBaseCallback result, boolean arg4) {
        return NOT_SUPPORTED;
    }
    public static int getRecordFragmentsByDayAndPageId(long handle, String lookupDate, int pageId, ThingBaseCallback result) {
        return NOT_SUPPORTED;
    }
    public static int pauseAudioMessage(long handle) {
        return NOT_SUPPORTED;
    }
    public static int pauseCloudDataDownload(long handle) {
        return NOT_SUPPORTED;
    }
    public static int pausePlayAlbumFile(long handle, ThingBaseCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int pausePlayBack(long handle) {
        return NOT_SUPPORTED;
    }
    public static int pausePlayBackDownload(long handle, ThingBaseCallback result) {
        return NOT_SUPPORTED;
    }
    public static int pausePlayCloudData(long handle) {
        return NOT_SUPPORTED;
    }
    public static int pauseVideoMessage(long handle) {
        return NOT_SUPPORTED;
    }
    public static int pauseVideoMessageDownload(long handle, ThingBaseCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int pauseVideoTalk(long handle, ThingBaseCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int playAudioMessage(long handle, String audioUrl, int seekTime, String key, ThingFinishableCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int playCloudDataWithStartTime(long handle, long cloudStartTime, long cloudEndTime, boolean isTimeSlice, String otherInfo, String dataTag, ThingFinishableCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int playVideoMessage(long handle, String jsonStr, int seekTime, ThingFinishableCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int pushAudioWithStreamData(long handle, byte[] data, int length, int samples, int channelLayout, long pts, int sampleBit, int sampleRate, int channelCount) {
        return NOT_SUPPORTED;
    }
    public static int pushVideoWithStreamData(long handle, byte[] data, int length, int width, int height, long pts) {
        return NOT_SUPPORTED;
    }
    public static int queryAlbumFileIndex(long handle, String filename, ThingBaseCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int resumeAudioMessage(long handle) {
        return NOT_SUPPORTED;
    }
    public static int resumeCloudDataDownload(long handle) {
        return NOT_SUPPORTED;
    }
    public static int resumePlayAlbumFile(long handle, ThingBaseCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int resumePlayBack(long handle) {
        return NOT_SUPPORTED;
    }
    public static int resumePlayBackDownload(long handle, ThingBaseCallback result) {
        return NOT_SUPPORTED;
    }
    public static int resumePlayCloudData(long handle) {
        return NOT_SUPPORTED;
    }
    public static int resumeVideoMessage(long handle) {
        return NOT_SUPPORTED;
    }
    public static int resumeVideoMessageDownload(long handle, ThingBaseCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int resumeVideoTalk(long handle, ThingBaseCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int setPlayCloudDataSpeed(long handle, int playSpeed) {
        return NOT_SUPPORTED;
    }
    public static int startConvertIFrameToImageForVideoMessage(long handle, String origpath, String netkey, String newpath, ThingProgressiveCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int startDownloadAlbumFile(long handle, String filename, String folderPath, String albumIndex, boolean needThumbs, ThingFileDownloadCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int startPlay(long handle, int playRate, ThingBaseCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int startPlayAlbumFile(long handle, int seekTime, String filename, String albumIndex, boolean thumbnail, ThingFileDownloadCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int startPlayBack(long handle, int startTime, int stopTime, int playTime, int arg4, int arg5, int arg6, ThingFinishableCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int startPlayBackDownload(long handle, int cloudStartTime, int cloudEndTime, String folderPath, String fileName, String thumbFileName, int videoRotation, int arg7, ThingProgressiveCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int startPlayBackWithPlayTime(long handle, int baseTime, int nPlayTime, String dataTag, ThingFinishableCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int startVideoCapture(long handle, int width, int height, int landscape) {
        return NOT_SUPPORTED;
    }
    public static int startVideoMessageDownload(long handle, String jsonStr, String dir, String name, String thumbUrl, int arg5, int arg6, int arg7, boolean arg8, ThingProgressiveCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int startVideoTalk(long handle, ThingBaseCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int stopAudioMessage(long handle) {
        return NOT_SUPPORTED;
    }
    public static int stopAudioRecord(long handle) {
        return NOT_SUPPORTED;
    }
    public static int stopPlayAlbumFile(long handle, ThingBaseCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int stopPlayBack(long handle, ThingBaseCallback callback) {
        return NOT_SUPPORTED;
    }
    public static int stopPlayBackDownload(long handle, ThingBaseCallback result) {
        return NOT_SUPPORTED;
    }
    public static int stopPlayCloudData(long handle) {
        return NOT_SUPPORTED;
    }
    public static int stopVideoCapture(long handle) {
        return NOT_SUPPORTED;
    }
    public static int stopVideoMessage(long handle) {
        return NOT_SUPPORTED;
    }
    public static int stopVideoTalk(long handle) {
        return NOT_SUPPORTED;
    }
    public static int switchCamera(long handle) {
        return NOT_SUPPORTED;
    }
    public static int switchChannel(long handle, int channel, ThingBaseCallback result) {
        return NOT_SUPPORTED;
    }

    public static int deleteAlbumFile(long handle, String albumName, String jsonFiles, ThingFinishableCallback callback) {
        return NOT_SUPPORTED;
    }

    public static int downloadPlaybackImage(long handle, int start, int end, String thumbDir, String name, ThingBaseCallback callback) {
        return NOT_SUPPORTED;
    }

    public static String getCloudUrls(long handle, long nStartTime, long nStopTime, boolean bThumbnail, String siid, String token) {
        return null;
    }

    public static int getRecordDaysByMonth(long handle, String searchDate, ThingBaseCallback result) {
        return NOT_SUPPORTED;
    }

    public static int linkToNvr(long handle, int channel, int mode, String ip, String sn, ThingBaseCallback result) {
        return NOT_SUPPORTED;
    }

    public static int setPlayBackSpeed(long handle, int playSpeed, ThingBaseCallback callback) {
        return NOT_SUPPORTED;
    }

    public static int startAudioRecord(long handle, int sampleRate, int channel) {
        return NOT_SUPPORTED;
    }

    public static int startCloudDataDownload(long handle, long cloudStartTime, long cloudEndTime, String otherInfo, String dataTag, String folderPath, String fileName, String thumbFileName, int videoRotation, ThingProgressiveCallback result) {
        return NOT_SUPPORTED;
    }

    public static int startSendVideoTalkData(long handle, int videoLevel) {
        return NOT_SUPPORTED;
    }

    public static int stopPlay(long handle) {
        return NOT_SUPPORTED;
    }

    public static int stopSendVideoTalkData(long handle) {
        return NOT_SUPPORTED;
    }
}
