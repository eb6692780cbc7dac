/*
 * Turns the extras of an intent that opened a notification into a JSON string for Agoo's click
 * handling, and reports FCM as the message source. A result is produced only when the extras
 * contain google.message_id or message_id; otherwise the method returns null, as it does for a
 * null intent or empty extras.
 */
package com.renlaro.android.hholove.impl.fcm;

import android.content.Intent;
import android.os.BaseBundle;

import com.alibaba.fastjson.JSON;
import com.elvishew.xlog.XLog;
import com.taobao.agoo.BaseNotifyClickActivity;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMsgParseImpl implements BaseNotifyClickActivity.INotifyListener {
    @Override
    public final String getMsgSource() {
        return "FCM";
    }

    @Override
    public final String parseMsgFromIntent(Intent intent) {
        if (intent == null) {
            XLog.e("parseMsgFromIntent null");
            return null;
        }

        BaseBundle extras = intent.getExtras();
        if (extras == null || extras.isEmpty()) {
            XLog.e("parseMsgFromIntent null");
            return null;
        }

        // Every extra is logged at debug level before the message id check runs, so even rejected
        // intents show up in the log.
        for (String key : extras.keySet()) {
            String value = String.valueOf(extras.get(key));
            XLog.d(key + " :  " + value);
        }
        boolean googleMessageId = extras.containsKey("google.message_id");
        boolean messageId = extras.containsKey("message_id");
        if (!googleMessageId && !messageId) {
            return null;
        }

        Map<String, String> map = new HashMap<>();
        map.put("links", extras.getString("links"));
        return JSON.toJSONString(map);
    }
}
