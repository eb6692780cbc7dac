/*
 * Runs as an RxJava action after an audio mute succeeds. It sends a diagnostic log carrying the
 * requested target flag and a snapshot of the device's audio state, then completes the pending
 * Flutter method call with an empty success.
 */
package com.renlaro.android.hholove.impl.flutter;

import android.media.AudioManager;

import androidx.camera.camera2.internal.StringConcat;

import com.blankj.utilcode.util.Utils;
import com.renlaro.android.sls.module.api.SlsApi;

import io.flutter.plugin.common.MethodChannel;
import io.reactivex.rxjava3.functions.Action;

public final class AudioMuteLogAction implements Action {

    public final String subject;
    public final boolean target;
    public final MethodChannel.Result result;

    public AudioMuteLogAction(MethodChannel.Result result, String subject, boolean target) {
        this.subject = subject;
        this.target = target;
        this.result = result;
    }

    @Override
    public final void run() {
        SlsApi slsApi = SlsApi.get();
        String targetText = "target=" + this.target;
        // The system audio service can come back null. In that case the snapshot is just the
        // marker audio_manager_null instead of the volume and routing readings.
        AudioManager audioManager = (AudioManager) com.blankj.utilcode.util.Utils.getApp().getSystemService("audio");
        // The snapshot records volume, routing and mode at the moment mute succeeded.
        String audioState = audioManager == null ? "audio_manager_null" : StringConcat.concatNumbers(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), "music_vol=", audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), "/", " speaker=") + audioManager.isSpeakerphoneOn() + " btSco=" + audioManager.isBluetoothScoOn() + " wired=" + audioManager.isWiredHeadsetOn() + " mode=" + audioManager.getMode();
        slsApi.sendLog("P2P_AUDIO_DIAG", this.subject, "android_mute_success", targetText, audioState, null);
        // The Flutter call is answered only after the log call has returned.
        this.result.success(null);
    }
}
