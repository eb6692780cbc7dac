/*
 * Runnable that turns a failed cloud request into an onError call on the main thread by switching
 * on a type code to the matching listener's static reportError. Each listener posts this task with
 * its own fixed code, so the cases here must stay in step with those call sites. For example,
 * AuthorityGetListener posts 11 and MediaPrefixsListener posts 12.
 */
package com.calverex.smart.camera.ipccamerasdk.cloud;

import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

/**
 * Reports a failed cloud request to its callback; the type selects the reporting listener.
 */
public final class CloudResultTask
  implements Runnable {
  public final int type;

  /**
   * May be null; the reportError helpers in AuthorityGetListener and MediaPrefixsListener then
   * send the fallback code -1301.
   */
  public final BusinessResponse response;

  public final IThingResultCallback callback;

  public CloudResultTask(BusinessResponse businessResponse, IThingResultCallback iThingDataCallback, int i) {
    this.type = i;
    this.response = businessResponse;
    this.callback = iThingDataCallback;
  }

  /**
   * Shortcut for the disk-property error path; it fixes type 6, matching case 6 below.
   */
  public CloudResultTask(IThingResultCallback iThingDataCallback, BusinessResponse businessResponse) {
    this.type = 6;
    this.callback = iThingDataCallback;
    this.response = businessResponse;
  }

  @Override
  public final void run() {
    switch (type) {
      default: {
        // Any type outside 0 to 12 reports through CloudAuthorityListener.
        CloudAuthorityListener.reportAuthorityError(response, callback);
        break;
      }
      case 1: {
        CloudDaysListener.reportError(response, callback);
        break;
      }
      case 0: {
        CloudSecretListener.reportError(response, callback);
        break;
      }
      case 2: {
        AIDetectConfigListener.reportError(response, callback);
        break;
      }
      case 3: {
        TimeLineListener.reportError(response, callback);
        break;
      }
      case 4: {
        AIDetectEventListener.reportError(response, callback);
        break;
      }
      case 5: {
        AIDetectSwitchListener.reportError(response, callback);
        break;
      }
      case 6: {
        // This helper takes the callback first and the response second, unlike the other cases.
        CloudDiskPropertyListener.reportError(callback,response);
        break;
      }
      case 7: {
        MotionDetectionListener.reportError(response, callback);
        break;
      }
      case 8: {
        CloudStatusListener.reportError(response, callback);
        break;
      }
      case 9: {
        MotionDetectionInfoListener.reportError(response, callback);
        break;
      }
      case 10: {
        MediaPrefixListener.reportError(response, callback);
        break;
      }
      case 11: {
        AuthorityGetListener.reportError(response, callback);
        break;
      }
      case 12: {
        MediaPrefixsListener.reportError(response, callback);
        break;
      }
    }
  }
}
