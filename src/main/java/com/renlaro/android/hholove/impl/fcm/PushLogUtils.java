/*
 * Builds the log bundles for push delivery and tap events. It also pulls a message id out of push
 * extras, whether they arrive as a map, a JSON string or a key=value&key=value string.
 */
package com.renlaro.android.hholove.impl.fcm;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushLogUtils {
    private static final String KEY_MSG_ID = "msgId";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_CAMPAIGN = "campaign";

    /**
     * Keys are tried in this order and the first non-empty value wins, so push_id outranks
     * google.message_id when both are present.
     */
    public static final String[] MSG_ID_KEYS = {"push_id", "_mni_", "google.message_id", "message_id", "messageId", "msgId"};

    public static Bundle createLogBundle(String msgId, String channel, String campaign) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MSG_ID, msgId != null ? msgId : "");
        bundle.putString(KEY_CHANNEL, channel != null ? channel : "");
        // campaign is left out entirely when null or empty, whereas msgId and channel are always
        // present, as empty strings if null.
        if (campaign != null && !campaign.isEmpty()) {
            bundle.putString(KEY_CAMPAIGN, campaign);
        }
        return bundle;
    }

    public static String findMessageId(Map<String, String> extraMap) {
        if (extraMap == null) {
            return "";
        }

        for (String key : MSG_ID_KEYS) {
            String value = extraMap.get(key);
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return "";
    }

    public static String parseMessageId(String extra) {
        String[] keys = MSG_ID_KEYS;
        if (extra == null || extra.isEmpty()) {
            return "";
        }

        // Try JSON format first
        try {
            // If the text parses as JSON but holds none of the keys, the loop ends and the method
            // returns an empty string without trying the key=value form.
            JSONObject json = new JSONObject(extra);
            for (String key : keys) {
                String val = json.optString(key, "");
                if (!val.isEmpty()) {
                    return val;
                }
            }
        } catch (JSONException ignored) {
            // Not JSON: try key=value&key=value format
            for (String pair : extra.split("&")) {
                // Splitting with a limit of 2 keeps any = inside the value; for example, msgId=a=b
                // gives a=b. Pairs with no = are skipped.
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    String k = kv[0].trim();
                    String v = kv[1].trim();
                    for (String key : keys) {
                        if (key.equals(k) && !v.isEmpty()) {
                            return v;
                        }
                    }
                }
            }
        }

        return "";
    }
}
