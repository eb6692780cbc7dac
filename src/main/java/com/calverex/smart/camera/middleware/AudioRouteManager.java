/*
 * Moves the shared AudioManager between earpiece, speaker, wired headset and Bluetooth routes. The
 * AudioManager is fetched once, when the class is first used, from MiddlewareUtils' context, so
 * that context must exist by then. Each method wraps its calls in try/catch and only prints
 * exceptions. A step that throws therefore leaves the earlier steps applied, and the caller is not
 * told.
 */
package com.calverex.smart.camera.middleware;

import android.content.Context;
import android.media.AudioManager;

import com.calverex.smart.camera.chaos.middleware.MiddlewareUtils;
import com.calverex.smart.camera.utils.chaos.L;

public final class AudioRouteManager {
    public static final AudioManager audioManager = (AudioManager) MiddlewareUtils.getContext().getSystemService(Context.AUDIO_SERVICE);

    /**
     * The speakerphone is turned off before communication mode is entered, so voice goes to the
     * earpiece.
     */
    public static void switchToReceiver() {
        try {
            L.e("Middleware", "changeToReceiver...");
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns to MODE_NORMAL and tears down Bluetooth SCO only when it is currently on, then
     * unloads sound effects.
     */
    public static void releaseAudio() {
        try {
            L.e("Middleware", "dispose with focusRequest...");
            audioManager.setMode(AudioManager.MODE_NORMAL);
            if (audioManager.isBluetoothScoOn()) {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }
            audioManager.unloadSoundEffects();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SCO is stopped and its flag cleared before the speaker is enabled, so a Bluetooth headset
     * does not keep the route.
     */
    public static void switchToSpeaker() {
        L.e("Middleware", "changeToSpeaker...");
        try {
            L.e("Middleware", "mode communication...");
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            audioManager.setSpeakerphoneOn(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the route from what is connected, checked in this order: wired headset, then
     * Bluetooth A2DP, else speaker. mMode only picks between MODE_NORMAL and communication mode.
     * Any other value, for example MODE_RINGTONE, is treated as communication.
     */
    public static void applyAudioMode(int mMode) {
        L.e("middleware", "audioManagerMode " + mMode);
        boolean isWiredHeadsetOn = false;
        try {
            // If this query throws, isWiredHeadsetOn stays false and the Bluetooth check runs
            // instead. In the same way, a failed A2DP query falls through to the speaker branch.
            isWiredHeadsetOn = audioManager.isWiredHeadsetOn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isWiredHeadsetOn) {
            L.e("middleware", "changeToReceiver...");
            try {
                audioManager.setSpeakerphoneOn(false);
                if (mMode == AudioManager.MODE_NORMAL) {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                } else {
                    L.e("middleware", "mode communication...");
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            boolean isOn = false;
            try {
                isOn = audioManager.isBluetoothA2dpOn();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isOn) {
                try {
                    L.e("Middleware", "Middleware to changeToHeadset..." + audioManager.getMode());
                    // For Bluetooth, SCO is stopped first. In communication mode it is started
                    // again with the microphone unmuted; in normal mode it stays stopped. The
                    // speaker ends off either way.
                    audioManager.setBluetoothScoOn(true);
                    audioManager.stopBluetoothSco();
                    audioManager.unloadSoundEffects();
                    if (mMode == AudioManager.MODE_NORMAL) {
                        L.e("Middleware", "mode normal...");
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                    } else {
                        L.e("Middleware", "mode communication...");
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        audioManager.setMicrophoneMute(false);
                        audioManager.startBluetoothSco();
                    }
                    audioManager.setSpeakerphoneOn(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                L.e("Middleware", "changeToSpeaker...");
                try {
                    if (mMode == AudioManager.MODE_NORMAL) {
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                    } else {
                        L.e("Middleware", "mode communication...");
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    }
                    audioManager.stopBluetoothSco();
                    audioManager.setBluetoothScoOn(false);
                    audioManager.setSpeakerphoneOn(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
