/*
 * Runnable that carries one deferred event, picking its action by kind. For kind 0 it sends a
 * RecordState's id to a state stream handler's event sink. Any other kind hands state to
 * AbstractLifecycle.a with target. Because target and state are plain Objects, the caller must
 * pair each kind with matching types, or the casts fail inside run.
 */
package app.recording;

import com.llfbandit.record.record.RecordState;
import com.llfbandit.record.record.stream.RecorderStateStreamHandler;
import com.rxjava.rxlife.AbstractLifecycle;

import io.flutter.plugin.common.EventChannel;

public final class RecorderEventTask implements Runnable {
    public final int kind;
    public final Object state;
    public final Object target;

    public RecorderEventTask(int kind, Object target, Object state) {
        this.kind = kind;
        this.target = target;
        this.state = state;
    }

    @Override
    public final void run() {
        // Only 0 is matched, so every other value, negative ones included, takes the lifecycle
        // branch.
        switch (kind) {
            case 0: {
                RecorderStateStreamHandler handler = (RecorderStateStreamHandler) target;
                RecordState recordState = (RecordState) state;
                EventChannel.EventSink sink = handler.eventSink;
                // The sink is null until a listener subscribes, so the event is silently dropped
                // rather than queued.
                if (sink != null) {
                    sink.success(recordState.getId());
                }
                break;
            }

            default:
                AbstractLifecycle.a((AbstractLifecycle) target, state);
                break;
        }
    }
}
