package retrofit2;

import java.io.IOException;

/**
 * One Runnable serving two callback paths; field a selects which, and d's type must match it.
 * b is the call whose anonymous callback queued it (that callback's outer call, as retrofit's
 * anonymous class can't be named here).
 */
public final class a_2 implements Runnable {
  public final int a;
  public final DefaultCallAdapterFactory.ExecutorCallbackCall b;
  public final Callback c;
  public final Object d;

  /**
   * kind 0 requires payload to be a Response; any other kind requires a Throwable, or run throws
   * ClassCastException.
   */
  public a_2(DefaultCallAdapterFactory.ExecutorCallbackCall callWrapper, Callback callback, Object payload, int kind) {
    this.a = kind;
    this.b = callWrapper;
    this.c = callback;
    this.d = payload;
  }

  @Override
  public final void run() {
    switch (a) {
      case 0: {
        Response response = (Response) d;
        DefaultCallAdapterFactory.ExecutorCallbackCall call = b;
        // Cancellation is checked when the task runs, not when it was queued, so a response
        // arriving after cancel is still reported as a failure.
        if (call.delegate.isCanceled()) {
          c.onFailure(call, new IOException("Canceled"));
        } else {
          c.onResponse(call, response);
        }
        break;
      }

      // Every kind other than 0 is treated as a failure carrying the stored Throwable.
      default: {
        Throwable throwable = (Throwable) d;
        DefaultCallAdapterFactory.ExecutorCallbackCall call = b;
        c.onFailure(call, throwable);
        break;
      }
    }
  }
}
