/*
 * Runnable, run through the camera's main-thread helper, that hands a Boolean to one of two
 * listeners' deliverResult helpers.
 */
package com.calverex.smart.camera.ipccamerasdk.cloud;

import com.calverex.smart.home.sdk.callback.IThingResultCallback;

/**
 * Delivers a boolean result to its callback; the type selects the delivering listener.
 */
public final class CloudBooleanResultTask
  implements Runnable {
  public final int type;

  public final Boolean value;

  public final IThingResultCallback callback;

  public CloudBooleanResultTask(IThingResultCallback iThingDataCallback, Boolean bool, int i) {
    this.type = i;
    this.callback = iThingDataCallback;
    this.value = bool;
  }

  @Override
  public final void run() {
    switch (type) {
      default: {
        // Every type other than 0 reaches the switch listener, so a new type needs its own case.
        AIDetectSwitchListener.deliverResult(callback, value);
        break;
      }
      case 0: {
        AIDetectEventListener.deliverResult(callback, value);
        break;
      }
    }
  }
}
