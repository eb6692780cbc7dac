// Stand-in for the Aliyun SLS log producer (not served). There is no SLS service here: each log
// added is "sent" by keeping it, with the project, logstore and access key id it was signed with,
// in sentLogs(), and printing it to logcat, so a run can show what the app logged.
package com.aliyun.sls.android.producer;

import java.util.List;
import java.util.Map;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogProducerClient {
    private static final List<Map<String, String>> SENT = new CopyOnWriteArrayList<>();

    private final LogProducerConfig config;
    private final LogProducerCallback callback;

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        if (config == null) {
            throw new LogProducerException("config is null");
        }
        this.config = config;
        this.callback = callback;
    }

    public LogProducerConfig getConfig() {
        return config;
    }

    public LogProducerResult addLog(Log log) {
        if (log == null) {
            return LogProducerResult.LOG_PRODUCER_INVALID;
        }
        Map<String, String> sent = new LinkedHashMap<>(log.getContent());
        sent.put("__project__", config.project);
        sent.put("__logstore__", config.logstore);
        sent.put("__access_key_id__", String.valueOf(config.accessKeyId));
        SENT.add(sent);
        android.util.Log.i("LogProducerClient", "[" + config.project + "/" + config.logstore + "] " + log.getContent());
        // Called at once on the caller's thread here; the SDK calls it after an asynchronous send.
        if (callback != null) {
            callback.onCall(LogProducerResult.LOG_PRODUCER_OK.ordinal(), null, null, sent.toString().length(), 0);
        }
        return LogProducerResult.LOG_PRODUCER_OK;
    }

    public static List<Map<String, String>> sentLogs() {
        return SENT;
    }
}
