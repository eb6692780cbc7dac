package androidx.camera.core;

import com.renlaro.android.hholove.impl.P2PState;
import com.renlaro.android.hholove.impl.flutter.HHOP2PChangeStreamHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's small deferred jobs that the build placed in this package (only the kinds callers
 * build): kind 5 sends a P2P state event with a file path to the change stream.
 */
public final class SendEventWithPathTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object state;
    public final Object devId;
    public final Object path;

    public SendEventWithPathTask(int kind, Object owner, Object state, Object devId, Object path) {
        this.kind = kind;
        this.owner = owner;
        this.state = state;
        this.devId = devId;
        this.path = path;
    }

    @Override
    public final void run() {
        HHOP2PChangeStreamHandler handler = (HHOP2PChangeStreamHandler) owner;
        try {
            JSONObject jsonObject = new JSONObject();
            // state must be a P2PState; another type throws ClassCastException, which the
            // JSONException catch does not take.
            jsonObject.put("p2pState", ((P2PState) state).name());
            // JSONObject.put removes the key for a null value, so a null devId or path leaves that
            // field out of the event.
            jsonObject.put("devId", devId);
            jsonObject.put("path", path);
            // With no sink the built object is discarded, not queued.
            if (handler.eventSink != null) {
                handler.eventSink.success(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
