// Stand-in for the Agoo channel of the Aliyun push SDK (not served): the activity a vendor push opens;
// its listeners read the message out of the opening intent.
package com.taobao.agoo;

import android.app.Activity;
import android.content.Intent;

public class BaseNotifyClickActivity extends Activity {

    public interface INotifyListener {
        String getMsgSource();

        String parseMsgFromIntent(Intent intent);
    }
}
