package retrofit2;

import java.io.IOException;

/**
 * One Runnable serving two callback paths; field kind selects which, and payload's type must
 * match it. callWrapper is the call whose anonymous callback queued it (that callback's outer
 * call, as retrofit's anonymous class can't be named here).
 */
public final class CallbackDeliveryTask implements Runnable {
  /**
   * All fields are final, so a queued task's kind, target and payload cannot change before it
   * runs.
   */
  public final int kind;
  public final DefaultCallAdapterFactory.ExecutorCallbackCall callWrapper;
  public final Callback callback;
  public final Object payload;

  /**
   * kind 0 requires payload to be a Response; any other kind requires a Throwable, or run throws
   * ClassCastException.
   */
  public CallbackDeliveryTask(DefaultCallAdapterFactory.ExecutorCallbackCall callWrapper, Callback callback, Object payload, int kind) {
    this.kind = kind;
    this.callWrapper = callWrapper;
    this.callback = callback;
    this.payload = payload;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0: {
        Response response = (Response) payload;
        DefaultCallAdapterFactory.ExecutorCallbackCall call = callWrapper;
        // Cancellation is checked when the task runs, not when it was queued, so a response
        // arriving after cancel is still reported as a failure.
        if (call.delegate.isCanceled()) {
          // The received Response is dropped here; the callback sees only the cancellation
          // failure.
          callback.onFailure(call, new IOException("Canceled"));
        } else {
          // Both branches hand the callback the wrapper call, never its delegate.
          callback.onResponse(call, response);
        }
        break;
      }

      // Every kind other than 0 is treated as a failure carrying the stored Throwable.
      default: {
        // Unlike kind 0, this path never checks cancellation.
        Throwable throwable = (Throwable) payload;
        DefaultCallAdapterFactory.ExecutorCallbackCall call = callWrapper;
        callback.onFailure(call, throwable);
        break;
      }
    }
  }
}
