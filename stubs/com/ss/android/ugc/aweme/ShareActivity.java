// Stand-in for the DouYin app (package com.ss.android.ugc.aweme, a host not on a test phone): the
// activity the open SDK's share sends its request to (BaseCheckHelperImpl.getRemoteAuthEntryActivity).
// It plays DouYin with a user who posts what is shared: a request naming at least one video file
// that exists is answered 0; otherwise ERR_NO_VIDEO with a message. The answer goes back, as the
// SDK's convention has it, to the caller's <package>.douyinapi.DouYinEntryActivity.
package com.ss.android.ugc.aweme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.util.List;

public class ShareActivity extends Activity {
    public static final int ERR_NO_VIDEO = -3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String caller = request.getStringExtra("_aweme_open_sdk_params_caller_package");
        if (caller != null) {
            Intent answer = new Intent().setClassName(caller, caller + ".douyinapi.DouYinEntryActivity");
            if (anyExists(request.getStringArrayListExtra("_aweme_open_sdk_params_video_paths"))) {
                answer.putExtra("_aweme_open_sdk_params_error_code", 0);
            } else {
                answer.putExtra("_aweme_open_sdk_params_error_code", ERR_NO_VIDEO);
                answer.putExtra("_aweme_open_sdk_params_error_msg", "no video file to share");
            }
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(answer);
        }
        finish();
    }

    private static boolean anyExists(List<String> paths) {
        if (paths != null) {
            for (String path : paths) {
                if (path != null && new File(path).isFile()) {
                    return true;
                }
            }
        }
        return false;
    }
}
