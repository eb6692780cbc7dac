/*
 * Runnable that delivers an integer result code to a StreamResultCallback through one of eleven
 * static handlers, chosen by a kind code. It holds no stream instance, only the code and the
 * callback, so it can be built in one place and run on another thread.
 */
package com.calverex.sdk.aistream;

public final class StreamKindTask implements Runnable {
    // Selects which static handler run() invokes
    public final int $kind;
    public final StreamResultCallback $callback;
    /**
     * Result code handed to the chosen handler as its first argument.
     */
    public final int $value;

    @Override
    public final void run() {
        switch(this.$kind){
            case 0: {
                ThingAiStream.notifyResultCode(this.$value,this.$callback);
                break;
            }
            case 1: {
                ThingAiStream.notifyStatusCode(this.$value,this.$callback);
                break;
            }
            case 2: {
                ThingAiStream.notifyResponseCode(this.$value,this.$callback);
                break;
            }
            case 3: {
                ThingAiStream.notifyReturnCode(this.$value,this.$callback);
                break;
            }
            case 4: {
                ThingAiStream.notifyReplyCode(this.$value,this.$callback);
                break;
            }
            case 5: {
                ThingAiStream.notifyOutcomeCode(this.$value,this.$callback);
                break;
            }
            case 6: {
                ThingAiStream.notifyFinishCode(this.$value,this.$callback);
                break;
            }
            case 7: {
                ThingAiStream.notifyCompletionCode(this.$value,this.$callback);
                break;
            }
            case 8: {
                ThingAiStream$sendAudioData$2.notifyResultCode(this.$value,this.$callback);
                break;
            }
            case 9: {
                ThingAiStream$sendTextData$2.notifyResultCode(this.$value,this.$callback);
                break;
            }
            // Kinds 10 and above, and any negative kind, reach the video-send handler.
            default: {
                ThingAiStream$sendVideoData$2.notifyResultCode(this.$value,this.$callback);
                break;
            }
        }
    }

    /**
     * Parameters come in the order value, callback, kind, so the kind is the last int and not the
     * first. Both ints share a type, so swapping them compiles and silently routes the code to a
     * different handler.
     */
    public StreamKindTask(int n, StreamResultCallback streamResultCallback, int n2) {
        this.$kind = n2;
        this.$value = n;
        this.$callback = streamResultCallback;
    }
}
