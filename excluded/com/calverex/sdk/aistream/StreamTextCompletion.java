/*
 * Completion for text sends. When ThingStreamManager reports a result code, onResult() passes the
 * stream instance, the text, the caller's callback and that code to one of two static handlers,
 * selected by the kind.
 */
package com.calverex.sdk.aistream;

import com.calverex.smart.android.aistream.ThingStreamManager;

public final class StreamTextCompletion implements ThingStreamManager.Completion {
    // Selects which static handler onResult() invokes
    public final int $kind;
    public final StreamResultCallback $callback;
    public final String $text;
    public final ThingAiStream this$0;

    public StreamTextCompletion(ThingAiStream thingAiStream, String string, StreamResultCallback streamResultCallback, int n) {
        this.$kind = n;
        this.this$0 = thingAiStream;
        this.$text = string;
        this.$callback = streamResultCallback;
    }

    @Override
    public final void onResult(int n) {
        switch(this.$kind){
            case 0: {
                ThingAiStream.onTextResult(this.this$0,this.$text,this.$callback,n);
                break;
            }
            // Any kind other than 0, including a negative one, uses this branch.
            default: {
                ThingAiStream.sendTextData$lambda$10(this.this$0,this.$text,this.$callback,n);
            }
        }
    }
}
