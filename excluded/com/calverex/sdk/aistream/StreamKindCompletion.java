/*
 * Adapts ThingStreamManager's integer result callback to ThingAiStream. Each completion stores the
 * stream instance, the caller's StreamResultCallback and a kind code. onResult() forwards all
 * three, plus the code it receives, to one of eleven static handlers. The kind decides which
 * handler sees the result, while the instance and the callback stay fixed from construction.
 */
package com.calverex.sdk.aistream;

import com.calverex.smart.android.aistream.ThingStreamManager;

public final class StreamKindCompletion implements ThingStreamManager.Completion {
    // Selects which static handler onResult() invokes
    public final int $kind;
    public final StreamResultCallback $callback;
    public final ThingAiStream this$0;

    /**
     * The kind is the last constructor argument, unlike its first place in the field list, and
     * nothing here checks the callback or the instance for null.
     */
    public StreamKindCompletion(ThingAiStream thingAiStream, StreamResultCallback streamResultCallback, int n) {
        this.$kind = n;
        this.this$0 = thingAiStream;
        this.$callback = streamResultCallback;
    }

    @Override
    public final void onResult(int n) {
        // The result code n is not inspected here; each handler receives it unchanged alongside
        // the stored instance and callback.
        switch(this.$kind){
            case 0: {
                ThingAiStream.onResultCode(this.this$0,this.$callback,n);
                break;
            }
            case 1: {
                ThingAiStream.onStatusCode(this.this$0,this.$callback,n);
                break;
            }
            case 2: {
                ThingAiStream.onResponseCode(this.this$0,this.$callback,n);
                break;
            }
            case 3: {
                ThingAiStream.sendImageFile$lambda$6(this.this$0,this.$callback,n);
                break;
            }
            case 4: {
                ThingAiStream.onReplyCode(this.this$0,this.$callback,n);
                break;
            }
            case 5: {
                ThingAiStream.sendFile$lambda$10(this.this$0,this.$callback,n);
                break;
            }
            case 6: {
                ThingAiStream.sendFile$lambda$7(this.this$0,this.$callback,n);
                break;
            }
            case 7: {
                ThingAiStream.onCompletionCode(this.this$0,this.$callback,n);
                break;
            }
            case 8: {
                ThingAiStream$sendAudioData$2.sendAudioData$lambda$14(this.this$0,this.$callback,n);
                break;
            }
            case 9: {
                ThingAiStream$sendTextData$2.sendTextData$lambda$11(this.this$0,this.$callback,n);
                break;
            }
            // Kinds 10 and above, and any negative kind, route to the video-send handler.
            default: {
                ThingAiStream$sendVideoData$2.sendVideoData$lambda$5(this.this$0,this.$callback,n);
            }
        }
    }
}
