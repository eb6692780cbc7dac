/*
 * Wraps a StreamResultCallback in a Runnable that can be posted to another thread. When run, it
 * passes the callback to one of three static handlers, chosen by the kind code fixed at
 * construction.
 */
package com.calverex.sdk.aistream;

public final class StreamCallbackTask implements Runnable {
    // Selects which static handler run() invokes
    public final int $kind;
    public final StreamResultCallback $callback;

    public StreamCallbackTask(int n, StreamResultCallback streamResultCallback) {
        this.$kind = n;
        this.$callback = streamResultCallback;
    }

    @Override
    public final void run() {
        switch(this.$kind){
            case 0: {
                ThingAiStream.notifyReady(this.$callback);
                break;
            }
            case 1: {
                ThingAiStream.notifyDone(this.$callback);
                break;
            }
            // Any kind other than 0 or 1, including a negative one, falls through to the
            // init-success handler.
            default: {
                ThingAiStream$initAudioRecorder$1.initSuccessCallback$lambda$5(this.$callback);
            }
        }
    }
}
