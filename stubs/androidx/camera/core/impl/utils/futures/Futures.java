package androidx.camera.core.impl.utils.futures;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for CameraX (androidx.camera:camera-core/camera2/lifecycle, not served by the Maven registry here): its future helpers. Only the lambdas of its timeout futures are called: d attaches
 * a completer that fails after the timeout, h is the timeout of the form that falls back to a
 * default value, g completes a completer with no value.
 */
public final class Futures {
    private Futures() {
    }

    /** Completes the completer with no value. */
    public static void g(CallbackToFutureAdapter.Completer<Object> completer) {
        completer.set(null);
    }

    /** On timeout: the default value completes the future; the input is cancelled if asked. */
    public static void h(CallbackToFutureAdapter.Completer<Object> completer, Object defaultValue,
            boolean cancelInput, ListenableFuture<?> input) {
        completer.set(defaultValue);
        if (cancelInput) {
            input.cancel(true);
        }
    }

    /** The completer follows the input, or fails with a TimeoutException after timeoutMillis. */
    public static Object d(ListenableFuture<?> input, ScheduledExecutorService executor, long timeoutMillis,
            CallbackToFutureAdapter.Completer<Object> completer) {
        input.addListener(() -> {
            try {
                completer.set(input.get());
            } catch (ExecutionException e) {
                completer.setException(e.getCause());
            } catch (Exception e) {
                completer.setCancelled();
            }
        }, MoreExecutors.directExecutor());
        if (!input.isDone()) {
            ScheduledFuture<?> timeout = executor.schedule(() -> completer.setException(new TimeoutException(
                    "Future[" + input + "] is not done within " + timeoutMillis + " ms.")), timeoutMillis, TimeUnit.MILLISECONDS);
            input.addListener(() -> timeout.cancel(true), MoreExecutors.directExecutor());
        }
        return "TimeoutFuture[" + input + "]";
    }
}
