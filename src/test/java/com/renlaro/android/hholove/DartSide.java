package com.renlaro.android.hholove;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodCodec;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Plays the Dart side of the engine's messenger: sends method calls and listens to event channels. */
public final class DartSide {
    /** What came back for a call: a value, an error, or not implemented. */
    public static final class Reply {
        public boolean done;
        public boolean notImplemented;
        public Object value;
        public FlutterException error;

        @Override
        public String toString() {
            if (!done) {
                return "no reply";
            }
            if (notImplemented) {
                return "not implemented";
            }
            return error != null ? "error " + error.code + ": " + error.getMessage() : "success " + value;
        }
    }

    private final DartExecutor messenger;

    public DartSide(DartExecutor messenger) {
        this.messenger = messenger;
    }

    /** Sends a call and waits (running the main looper) up to timeoutMs for its reply. */
    public Reply call(String channel, MethodCodec codec, String method, Object arguments, long timeoutMs) {
        Reply reply = new Reply();
        messenger.sendFromDart(channel, codec.encodeMethodCall(new MethodCall(method, arguments)), bytes -> {
            synchronized (reply) {
                if (bytes == null) {
                    reply.notImplemented = true;
                } else {
                    try {
                        reply.value = codec.decodeEnvelope(bytes);
                    } catch (FlutterException e) {
                        reply.error = e;
                    }
                }
                reply.done = true;
            }
        });
        long end = System.currentTimeMillis() + timeoutMs;
        while (!isDone(reply) && System.currentTimeMillis() < end) {
            idle(20);
        }
        return reply;
    }

    /** Starts listening on an event channel; events (or "error CODE: message") are added to the list. */
    public List<Object> listen(String channel, MethodCodec codec, Object arguments) {
        List<Object> events = new CopyOnWriteArrayList<>();
        messenger.setDartMessageHandler(channel, (bytes, reply) -> {
            if (bytes == null) {
                events.add("endOfStream");
                return;
            }
            try {
                events.add(codec.decodeEnvelope(bytes));
            } catch (FlutterException e) {
                events.add("error " + e.code + ": " + e.getMessage());
            }
        });
        call(channel, codec, "listen", arguments, 1000);
        return events;
    }

    /** Listens to the method calls the platform makes on a channel (as Flutter's navigation channel); each is added to the list. */
    public List<MethodCall> receive(String channel, MethodCodec codec) {
        List<MethodCall> calls = new CopyOnWriteArrayList<>();
        messenger.setDartMessageHandler(channel, (bytes, reply) -> {
            calls.add(codec.decodeMethodCall(bytes));
            reply.reply(codec.encodeSuccessEnvelope(null));
        });
        return calls;
    }

    /**
     * Runs the main looper's due tasks, sleeps a little for work on other threads, then moves the
     * main looper's clock by the time that passed (running what fell due), as on a phone.
     */
    public static void idle(long sleepMs) {
        long start = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(sleepMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(System.nanoTime() - start));
    }

    private static boolean isDone(Reply reply) {
        synchronized (reply) {
            return reply.done;
        }
    }
}
