// Stand-in for the DouYin open SDK (com.bytedance.sdk:opensdk-china-external, not served), under the
// obfuscated names the app calls. Sharing hands the request to the DouYin app (full or lite) by an
// intent to its share entry when that app is installed; the answer comes back to the app through
// its douyinapi event handler.
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.ShareParam;

public class Share {
    public static class Request {
        /** The media to share. */
        public MediaContent b;
        /** Title and other share options. */
        public ShareParam h;
        /** Whether to share to the DouYin publish page. */
        public boolean i;
    }
}
