/*
 * Runnable that carries an integer, a String and a StreamResultCallback to one of four static
 * handlers, chosen by a kind code. Every handler receives the values in the order number, text,
 * callback.
 */
package com.calverex.sdk.aistream;

public final class StreamTextTask implements Runnable {
    // Selects which static handler run() invokes
    public final int $kind;
    public final StreamResultCallback $callback;
    public final int $number;
    public final String $text;

    /**
     * This constructor has no kind parameter and fixes the kind at 3, which no case matches, so
     * such tasks always take the default branch to onVoiceData.
     */
    public StreamTextTask(int n, String string, StreamResultCallback streamResultCallback) {
        this.$kind = 3;
        this.$callback = streamResultCallback;
        this.$number = n;
        this.$text = string;
    }

    @Override
    public final void run() {
        // The local only aliases this, so each branch reads the same fields either way.
        StreamTextTask streamTextTask;
        switch(this.$kind){
            case 0: {
                streamTextTask = this;
                ThingAiStream.deliverTextResult(streamTextTask.$number,streamTextTask.$text,streamTextTask.$callback);
                break;
            }
            case 1: {
                streamTextTask = this;
                ThingAiStream.deliverMessageResult(streamTextTask.$number,streamTextTask.$text,streamTextTask.$callback);
                break;
            }
            case 2: {
                streamTextTask = this;
                ThingAiStream$startAudioRecording$1.onChangeListener$lambda$6(streamTextTask.$number,streamTextTask.$text,streamTextTask.$callback);
                break;
            }
            default: {
                streamTextTask = this;
                ThingAiStream$startAudioRecording$1$onVoiceData$1.onVoiceData(streamTextTask.$number,streamTextTask.$text,streamTextTask.$callback);
                break;
            }
        }
    }

    /**
     * Here the kind is the last argument, and any value outside 0 to 2 behaves like the
     * three-argument constructor.
     */
    public StreamTextTask(int n, String string, StreamResultCallback streamResultCallback, int n2) {
        this.$kind = n2;
        this.$number = n;
        this.$text = string;
        this.$callback = streamResultCallback;
    }
}
