package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import com.renlaro.android.hholove.impl.P2PState;
import com.renlaro.android.hholove.impl.flutter.HHOP2PChangeStreamHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's small deferred jobs that the build placed in this package (only the kinds callers
 * build): kind 1 sends a P2P state event with its code to the change stream.
 */
public final class SendEventWithCodeTask implements Runnable {
    public final Object owner;
    public final Object state;
    public final int code;
    public final Object devId;
    public final int kind;

    public SendEventWithCodeTask(Object owner, Object state, int code, Object devId, int kind) {
        this.owner = owner;
        this.state = state;
        this.code = code;
        this.devId = devId;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // owner must be an HHOP2PChangeStreamHandler and state a P2PState; anything else throws
        // ClassCastException out of run, since only JSONException is caught.
        HHOP2PChangeStreamHandler handler = (HHOP2PChangeStreamHandler) owner;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("p2pState", ((P2PState) state).name());
            jsonObject.put("code", code);
            // A null devId makes JSONObject.put remove the key, so the event then carries no
            // devId.
            jsonObject.put("devId", devId);
            // With no listener attached the event is dropped, not queued.
            if (handler.eventSink != null) {
                handler.eventSink.success(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
