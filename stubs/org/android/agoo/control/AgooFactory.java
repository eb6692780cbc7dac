// Stand-in for the Agoo channel of the Aliyun push SDK (not served). No push server here: a vendor
// token reported to it is kept (lastThirdPushToken) and logged.
package org.android.agoo.control;

import android.content.Context;
import android.util.Log;

public class AgooFactory {
    private static AgooFactory instance;
    private final NotifManager notifyManager = new NotifManager();

    public static synchronized AgooFactory getInstance(Context context) {
        if (instance == null) {
            instance = new AgooFactory();
        }
        return instance;
    }

    public NotifManager getNotifyManager() {
        return notifyManager;
    }

    public static class NotifManager {
        public volatile String lastThirdPushToken;

        public void reportThirdPushToken(String apiLevel, String token, String type, String appVer, boolean force) {
            lastThirdPushToken = token;
            Log.i("AgooFactory", "third push token " + type + " " + token + " (" + apiLevel + ", " + appVer + ")");
        }
    }
}
