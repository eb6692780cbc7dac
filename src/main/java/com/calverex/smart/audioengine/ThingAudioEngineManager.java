package com.calverex.smart.audioengine;

/**
 * The audio engine's settings. Builder() gives the one shared builder, so a setting made on it
 * holds for the engine's next capture.
 */
public final class ThingAudioEngineManager {
    /**
     * One builder for the process, so every caller of Builder() sees and changes the same
     * settings.
     */
    private static final Builder BUILDER = new Builder();

    private ThingAudioEngineManager() {
    }

    public static Builder Builder() {
        return BUILDER;
    }

    public static final class Builder {
        /**
         * The android.media.MediaRecorder.AudioSource the capture records from.
         */
        private volatile int audioSource;

        /**
         * Returns this builder so settings chain. The field is volatile, so the capturing thread
         * reads the last source set.
         */
        public Builder setAudioSource(int audioSource) {
            this.audioSource = audioSource;
            return this;
        }
    }
}
