// Stand-in for the DouYin open SDK (com.bytedance.sdk:opensdk-china-external, not served), under the
// obfuscated names the app calls. Sharing hands the request to the DouYin app (full or lite) by an
// intent to its share entry when that app is installed; the answer comes back to the app through
// its douyinapi event handler.
package com.bytedance.sdk.open.aweme.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import java.util.ArrayList;

public class ShareImpl {
    private final String clientKey;

    public ShareImpl(String clientKey) {
        this.clientKey = clientKey;
    }

    /** Sends the request to the DouYin app's entry activity; false when there is no activity. */
    public boolean a(Activity activity, String packageName, Share.Request request, String entryActivity) {
        if (activity == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, entryActivity));
        intent.putExtra("_aweme_open_sdk_params_client_key", clientKey);
        intent.putExtra("_aweme_open_sdk_params_caller_package", activity.getPackageName());
        intent.putExtra("_aweme_open_sdk_params_share_to_publish", request.i);
        if (request.h != null && request.h.titleObject != null) {
            intent.putExtra("_aweme_open_sdk_params_title", request.h.titleObject.title);
        }
        if (request.b != null && request.b.mMediaObject != null) {
            intent.putStringArrayListExtra("_aweme_open_sdk_params_video_paths", new ArrayList<>(request.b.mMediaObject.mVideoPaths));
        }
        activity.startActivity(intent);
        return true;
    }
}
