/*
 * Plays short reward sounds through SoundManager and streams raw PCM files through an AudioTrack
 * for the Flutter "media" module. A single AudioTrack is held in a field, and audioTrackLock
 * guards it and its creation time, because playPCM writes from a background thread while
 * stopPlayPCM and onDestroy release it from the calling thread. Each playPCM releases any earlier
 * track, builds a new one, streams the file into it and releases it at the end. A release from
 * elsewhere makes the write loop stop at its next chunk.
 */
package com.renlaro.android.hholove.bridge;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ThreadUtils;
import com.renlaro.android.hholove.R;
import com.renlaro.android.hholove.audio.SoundManager;
import com.renlaro.android.hholove.bridge.core.BridgeMethodCall;
import com.renlaro.android.hholove.bridge.core.IHybridPlugin;
import com.renlaro.android.hholove.bridge.core.IHybridResult;

import java.io.FileInputStream;

/**
 * 媒体桥接类<br/>
 * 提供提示音播放与PCM音频播放能力
 *
 */
public class HHOMediaApi extends IHybridPlugin {

    private static final String TAG = "HHOMediaApi";

    /**
     * Current streaming track, or null when none is playing; assigned and cleared only while
     * holding audioTrackLock.
     */
    private AudioTrack audioTrack;
    /**
     * Millisecond time of the last creation, used to log how long a track lived; 0 means no time
     * is recorded.
     */
    private long audioTrackCreateTime = 0;
    private final Object audioTrackLock = new Object();

    /**
     * Stops and releases the current track and logs its lifetime; the finally block nulls both
     * fields even when stop or release throws, so later calls see no track.
     */
    private void releaseAudioTrack() {
        synchronized (audioTrackLock) {
            if (audioTrack != null) {
                try {
                    // e.g. a track created at 1000 ms and released at 3500 ms logs 2500 ms; with
                    // no recorded time it logs 0.
                    long duration = audioTrackCreateTime > 0
                            ? System.currentTimeMillis() - audioTrackCreateTime
                            : 0;

                    // stop() runs only for a playing track, and release() follows in every case.
                    if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                        audioTrack.stop();
                        Log.d(TAG, "AudioTrack stopped, duration: " + duration + "ms");
                    }
                    audioTrack.release();

                    Log.i(TAG, "AudioTrack released successfully [event=audio_track_lifecycle, " +
                            "action=release, " +
                            "duration=" + duration + "ms, " +
                            "manufacturer=" + Build.MANUFACTURER + "]");

                } catch (IllegalStateException e) {
                    Log.e(TAG, "AudioTrack release failed: IllegalStateException", e);
                    Log.e(TAG, "[event=audio_track_lifecycle, " +
                            "action=error, " +
                            "error=IllegalStateException, " +
                            "manufacturer=" + Build.MANUFACTURER + "]");
                } catch (Exception e) {
                    Log.e(TAG, "AudioTrack release failed: " + e.getMessage(), e);
                    Log.e(TAG, "[event=audio_track_lifecycle, " +
                            "action=error, " +
                            "error=" + e.getClass().getSimpleName() + ", " +
                            "manufacturer=" + Build.MANUFACTURER + "]");
                } finally {
                    audioTrack = null;
                    audioTrackCreateTime = 0;
                }
            }
        }
    }

    @NonNull
    @Override
    public String getModuleName() {
        return "media";
    }

    @Override
    public void onCall(final BridgeMethodCall call, final IHybridResult result) {
        Log.d(TAG, "methodCall.method:" + call.methodName);

        if (call.methodName.equals("playPointMoreGainSound")) {
            // Both reward sounds go to the shared SoundManager with different raw resources and do
            // not call result.
            SoundManager.getInstance().playSound(R.raw.coin_gain);
        } else if (call.methodName.equals("playPointGainSound")) {
            SoundManager.getInstance().playSound(R.raw.coin_sound);
        } else if (call.methodName.equalsIgnoreCase("playPCM")) {
            // executeBySingle runs tasks on one background thread, so successive playPCM calls
            // play one after another.
            ThreadUtils.executeBySingle(
                    new ThreadUtils.SimpleTask<Object>() {
                        @Override
                        public Object doInBackground() throws Throwable {
                            // A track left from an earlier call is released before the new one
                            // replaces the field.
                            releaseAudioTrack();

                            // fileName is opened as a filesystem path; a missing argument gives
                            // "", the open fails and the task ends in onFail.
                            String fileName = call.arguments.optString("fileName");
                            Log.d(TAG, "Starting playPCM: " + fileName);

                            // The file is read as raw 16 kHz mono 16-bit PCM with no header
                            // handling; e.g. one second of audio is 16000 × 2 = 32000 bytes.
                            int sampleRate = 16000;
                            int channels = AudioFormat.CHANNEL_OUT_MONO;
                            int byteDeep = AudioFormat.ENCODING_PCM_16BIT;
                            // This size is used both for the track's buffer and for the chunk read
                            // in each loop pass.
                            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channels, byteDeep);

                            int androidVersion = Build.VERSION.SDK_INT;
                            // Built under the lock so the track and its creation time are set
                            // together as releaseAudioTrack sees them.
                            synchronized (audioTrackLock) {
                                try {
                                    audioTrack = new AudioTrack.Builder()
                                            .setAudioAttributes(new AudioAttributes.Builder()
                                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                                    .build())
                                            .setAudioFormat(new AudioFormat.Builder()
                                                    .setSampleRate(sampleRate)
                                                    .setChannelMask(channels)
                                                    .setEncoding(byteDeep)
                                                    .build())
                                            .setTransferMode(AudioTrack.MODE_STREAM)
                                            .setBufferSizeInBytes(minBufferSize)
                                            .build();

                                    // getMaxVolume is 1.0, so the track plays at full gain
                                    // relative to the stream volume.
                                    audioTrack.setVolume(AudioTrack.getMaxVolume());
                                    audioTrackCreateTime = System.currentTimeMillis();

                                    Log.i(TAG, "[event=audio_track_lifecycle, " +
                                            "action=create, " +
                                            "file=" + fileName + ", " +
                                            "manufacturer=" + Build.MANUFACTURER + ", " +
                                            "android_version=" + androidVersion + "]");

                                } catch (Exception e) {
                                    Log.e(TAG, "Failed to create AudioTrack", e);
                                    Log.e(TAG, "[event=audio_track_lifecycle, " +
                                            "action=create_failed, " +
                                            "error=" + e.getMessage() + ", " +
                                            "manufacturer=" + Build.MANUFACTURER + "]");
                                    // Rethrown so the task fails and onFail answers Flutter with
                                    // code "500".
                                    throw e;
                                }
                            }

                            // try-with-resources closes the stream whether the loop finishes,
                            // breaks or throws.
                            try (FileInputStream fis = new FileInputStream(fileName)) {
                                synchronized (audioTrackLock) {
                                    if (audioTrack != null) {
                                        // A stop between creation and here leaves the field null,
                                        // so play is skipped and the loop below breaks on its
                                        // first chunk.
                                        audioTrack.play();
                                    }
                                }

                                byte[] buffer = new byte[minBufferSize];
                                int bytesRead;
                                // The lock is held for each write, so a release from stopPlayPCM
                                // or onDestroy waits until the current chunk is written.
                                while ((bytesRead = fis.read(buffer)) != -1) {
                                    synchronized (audioTrackLock) {
                                        // 播放已被停止或释放时结束写入
                                        if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                                            audioTrack.write(buffer, 0, bytesRead);
                                        } else {
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Error playing PCM file: " + fileName, e);
                                Log.e(TAG, "[event=audio_track_lifecycle, " +
                                        "action=play_error, " +
                                        "file=" + fileName + ", " +
                                        "error=" + e.getMessage() + ", " +
                                        "manufacturer=" + Build.MANUFACTURER + "]");
                                // Rethrown after logging so onFail reports it; the finally below
                                // releases the track first.
                                throw e;
                            } finally {
                                // Every run ends with a release, so a finished track is not kept
                                // until the next call.
                                releaseAudioTrack();
                            }
                            return null;
                        }

                        // Releases again, which does nothing when the field is already null, and
                        // answers with code "500" and the throwable's message.
                        @Override
                        public void onFail(Throwable t) {
                            super.onFail(t);
                            releaseAudioTrack();
                            result.error("500", t.getMessage());
                        }

                        @Override
                        public void onSuccess(Object o) {
                            result.success(null);
                        }
                    });
        } else if (call.methodName.equalsIgnoreCase("stopPlayPCM")) {
            Log.d(TAG, "Received stopPlayPCM command");
            // Releasing here makes the background loop exit at its next chunk; this call answers
            // success at once without waiting for it.
            releaseAudioTrack();
            result.success(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "HHOMediaApi onDestroy - cleaning up AudioTrack");
        // Releases any playing track so audio does not continue after the plugin is destroyed.
        releaseAudioTrack();
    }
}
