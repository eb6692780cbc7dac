/*
 * Runnable that passes an integer code to one of three static helpers chosen by type.
 * DataTagsCallback posts it on the main thread for its failure path.
 */
package com.calverex.smart.camera.ipccamerasdk.cloud;

import com.calverex.smart.home.sdk.callback.IThingResultCallback;

/**
 * Delivers an integer code to its callback; the type selects the delivering listener.
 */
public final class ConfigErrorTask
  implements Runnable {
  public final int type;

  public final int errorCode;

  public final IThingResultCallback callback;

  /**
   * The argument order is callback, then code, then type. DataTagsCallback passes its third
   * failure argument as the code, with type 1.
   */
  public ConfigErrorTask(IThingResultCallback iThingDataCallback, int i, int i2) {
    this.type = i2;
    this.callback = iThingDataCallback;
    this.errorCode = i;
  }

  @Override
  public final void run() {
    switch (type) {
      default: {
        // Every type other than 0 and 1 lands here.
        CloudDataTagsCallback.reportConfigError(callback, errorCode);
        break;
      }
      case 1: {
        DataTagsCallback.reportError(callback, errorCode);
        break;
      }
      case 0: {
        CloudStatusListener.deliverStatus(callback, errorCode);
        break;
      }
    }
  }
}
