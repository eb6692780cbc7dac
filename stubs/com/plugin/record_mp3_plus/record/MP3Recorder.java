// Stand-in for the record_mp3_plus plugin's recorder (the plugin and its native LAME build are not
// served): records 16-bit mono PCM from Android's AudioRecord and encodes it to MP3 with jump3r, a
// Java port of LAME whose encoder takes a javax.sound.sampled.AudioFormat.
package com.plugin.record_mp3_plus.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.plugin.record_mp3_plus.record.port.RecordListener;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MP3Recorder {
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 32;

    public File file;
    public volatile boolean isRecording;
    public volatile RecordStatus status;
    private final RecordListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Thread thread;

    public MP3Recorder(File file, RecordListener listener) {
        this.file = file;
        this.listener = listener;
    }

    public void updateStatus(RecordStatus status) {
        this.status = status;
    }

    /** Opens the microphone and the file, then encodes on a worker thread until isRecording is cleared. */
    public void start() {
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = null;
        if (minBufferSize > 0) {
            try {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
            } catch (IllegalArgumentException | SecurityException e) {
                audioRecord = null;
            }
        }
        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            if (audioRecord != null) {
                audioRecord.release();
            }
            notify(listener::onInitError);
            return;
        }
        OutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (IOException e) {
            audioRecord.release();
            notify(listener::onStorageError);
            return;
        }
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException ignored) {
        }
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            close(out);
            notify(listener::onMicError);
            return;
        }
        isRecording = true;
        updateStatus(RecordStatus.START);
        AudioRecord input = audioRecord;
        thread = new Thread(() -> record(input, out), "MP3Recorder");
        thread.start();
    }

    private void record(AudioRecord audioRecord, OutputStream out) {
        LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_LOW, false);
        byte[] pcm = new byte[encoder.getPCMBufferSize()];
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        boolean failed = false;
        try {
            while (isRecording) {
                int read = audioRecord.read(pcm, 0, pcm.length);
                if (read < 0) {
                    failed = true;
                    notify(listener::onMicError);
                    break;
                }
                // While paused the microphone is still drained, but nothing is written.
                if (read == 0 || status == RecordStatus.PAUSE) {
                    continue;
                }
                int encoded;
                try {
                    encoded = encoder.encodeBuffer(pcm, 0, read, mp3);
                } catch (RuntimeException e) {
                    encoded = -1;
                }
                if (encoded < 0) {
                    failed = true;
                    notify(listener::onEncodeError);
                    break;
                }
                out.write(mp3, 0, encoded);
            }
            if (!failed) {
                out.write(mp3, 0, encoder.encodeFinish(mp3));
            }
        } catch (IOException e) {
            failed = true;
            notify(listener::onStorageError);
        } finally {
            audioRecord.stop();
            audioRecord.release();
            encoder.close();
            close(out);
        }
        if (!failed && status == RecordStatus.STOP) {
            notify(listener::onComplete);
        }
    }

    private void notify(Runnable callback) {
        mainHandler.post(callback);
    }

    private static void close(OutputStream out) {
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }
}
