/*
 * Passes each audio focus change from AudioManager, along with the recorder given at construction,
 * to the static AudioRecorder.d callback.
 */
package app.audio;

import android.media.AudioManager;

import com.llfbandit.record.record.recorder.AudioRecorder;

public final class RecorderFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final AudioRecorder recorder;

    public RecorderFocusListener(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        AudioRecorder.d(recorder, focusChange);
    }
}
