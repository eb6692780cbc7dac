/*
 * Runnable, posted through the camera's runOnMainThread by AuthorityGetListener, that forwards a
 * list to one listener's static success helper chosen by type.
 */
package com.calverex.smart.camera.ipccamerasdk.cloud;

import com.calverex.smart.home.sdk.callback.IThingResultCallback;

import java.util.List;

/**
 * Delivers a list result to its callback; the type selects the delivering listener.
 */
public final class CloudListResultTask
  implements Runnable {
  public final int type;

  public final List list;

  public final IThingResultCallback callback;

  public CloudListResultTask(IThingResultCallback iThingDataCallback, List list, int i) {
    this.type = i;
    this.callback = iThingDataCallback;
    this.list = list;
  }

  @Override
  public final void run() {
    switch (type) {
      default: {
        // Types 0 to 3 have their own cases. Every other value, negatives included, reports
        // authority success.
        CloudAuthorityListener.reportAuthoritySuccess(callback, list);
        break;
      }
      case 2: {
        MotionDetectionInfoListener.deliverRanges(callback, list);
        break;
      }
      case 0: {
        CloudDaysListener.deliverDays(callback, list);
        break;
      }
      case 1: {
        MotionDetectionListener.deliverRanges(callback, list);
        break;
      }
      case 3: {
        // AuthorityGetListener uses this case with the stamped time pieces.
        AuthorityGetListener.reportSuccess(callback, list);
        break;
      }
    }
  }
}
