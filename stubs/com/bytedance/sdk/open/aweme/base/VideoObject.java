// Stand-in for the DouYin open SDK (com.bytedance.sdk:opensdk-china-external, not served), under the
// obfuscated names the app calls. Sharing hands the request to the DouYin app (full or lite) by an
// intent to its share entry when that app is installed; the answer comes back to the app through
// its douyinapi event handler.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class VideoObject {
    public ArrayList<String> mVideoPaths;
}
