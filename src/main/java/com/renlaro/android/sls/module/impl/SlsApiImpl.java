/*
 * Turns sendLog calls into SLS log records and hands them to a producer client that is built once
 * from SlsConfig. Each record gets its caller fields, with a Bundle flattened to a JSON string.
 * appendCommonData then merges in base and appended config fields, a cached network type and the
 * local time, and logs the result locally. When logging is disabled or the client could not be
 * built, records are neither enriched nor sent, and the call returns -1.
 */
package com.renlaro.android.sls.module.impl;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.elvishew.xlog.XLog;
import com.renlaro.android.sls.module.api.ProducerConfig;
import com.renlaro.android.sls.module.api.SlsApi;
import com.renlaro.android.sls.module.api.SlsConfig;

import dagger.hilt.android.EntryPointAccessors;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SlsApiImpl extends SlsApi {
    /**
     * This is the window, in milliseconds, for reusing the cached network type before querying it
     * again.
     */
    private static final long HEAVY_DATA_TIME_OUT = 10 * 1000;
    /**
     * Holds the base fields copied from config at construction, which are merged into every
     * record.
     */
    private final Log mBaseLog;

    /**
     * Stays null when logging is disabled, when no producer config exists, or when creation threw;
     * addLog then returns -1.
     */
    private LogProducerClient mLogProducerClient;

    /**
     * Resolved once when the class loads, through the SlsModule entry point, and shared by all
     * instances.
     */
    @NonNull
    private static final SlsConfig slsConfig = EntryPointAccessors
            .fromApplication(Utils.getApp(), SlsModule.IEntryPoint.class).getSlsConfig();

    /**
     * Starts at 0, so the first record always refreshes the network type, since the gap from 0 far
     * exceeds 10 s.
     */
    private long mHeavyDataUpdateTime;
    private String mNetworkType;

    public SlsApiImpl() {
        mBaseLog = new Log();
        if (slsConfig != null && slsConfig.isEnable()) {
            try {
                ProducerConfig config = slsConfig.getLogProducerConfig();
                if (config != null) {
                    mLogProducerClient = new LogProducerClient(new LogProducerConfig(
                            Utils.getApp(),
                            config.getEndpoint(),
                            config.getProject(),
                            config.getLogStore(),
                            config.getAccessKeyId(),
                            config.getAccessKeySecret()
                    ), null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Map<String, String> baseLog = slsConfig.getLogBaseContent();
            if (baseLog != null) {
                // Clearing first makes the config's base fields replace, rather than add to,
                // whatever the new Log already held.
                mBaseLog.getContent().clear();
                mBaseLog.getContent().putAll(baseLog);
            }
        }
    }

    private Log appendCommonData(Log log) {
        if (log != null) {
            // Merge order matters: base fields go first, then appended fields overwrite any same
            // keys, and the access and time fields written below override both.
            log.getContent().putAll(mBaseLog.getContent());
            if (slsConfig != null) {
                // Read again for every record, so the values can differ from one record to the
                // next.
                Map<String, String> combineLog = slsConfig.getAppendLogContent();
                if (combineLog != null) {
                    log.getContent().putAll(combineLog);
                }
            }
            // The absolute value also forces a refresh when the clock moves back by more than 10
            // s. For example, with a last update at 100000 ms, a time of 105000 gives 5000, so the
            // cached type is reused, while 111000 gives 11000, which triggers a refresh.
            if (Math.abs(System.currentTimeMillis() - mHeavyDataUpdateTime) > HEAVY_DATA_TIME_OUT) {
                mHeavyDataUpdateTime = System.currentTimeMillis();
                //网络类型
                NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
                if (networkType == NetworkUtils.NetworkType.NETWORK_2G) {
                    mNetworkType = "2G";
                } else if (networkType == NetworkUtils.NetworkType.NETWORK_3G) {
                    mNetworkType = "3G";
                } else if (networkType == NetworkUtils.NetworkType.NETWORK_4G) {
                    mNetworkType = "4G";
                } else if (networkType == NetworkUtils.NetworkType.NETWORK_5G) {
                    mNetworkType = "5G";
                } else if (networkType == NetworkUtils.NetworkType.NETWORK_WIFI) {
                    mNetworkType = "Wi-Fi";
                } else if (networkType == NetworkUtils.NetworkType.NETWORK_NO) {
                    mNetworkType = "UNREACHABLE";
                } else {
                    mNetworkType = "UNKNOWN";
                }
            }
            log.putContent("access", mNetworkType);
            //客户端时间格式化
            long millis = System.currentTimeMillis();
            Date date = new Date(millis);
            String timeFormat = "yyyy-MM-dd HH:mm:ss.SSS";
            SimpleDateFormat format = TimeUtils.getSafeDateFormat(timeFormat);
            log.putContent("local_time", format.format(date));
            // Epoch milliseconds as a decimal string, taken from the same instant as local_time.
            log.putContent("local_timestamp", String.valueOf(millis));

            // The full merged content is written to the local log for every record sent.
            XLog.i("[SLS] " + log.getContent().toString());
        }

        return log;
    }

    /**
     * Mutates the passed Log by adding common data, then returns the ordinal of the producer's
     * result enum, or -1 when there is no client.
     */
    public int addLog(Log log) {
        if (mLogProducerClient != null) {
            return mLogProducerClient.addLog(appendCommonData(log)).ordinal();
        }
        return -1;
    }

    @Override
    public int sendLog(String arg1, String arg2, String arg3, String arg4, String arg5, @Nullable Bundle args) {
        // The Bundle is flattened to a JSON string first, and null is returned when it is null or
        // empty.
        return sendLogImpl(arg1, arg2, arg3, arg4, arg5, buildArgs(args));
    }

    /**
     * Reads key/value pairs: each even index is a key and the next entry is its value. A null key
     * or a trailing key with no value is skipped, so ("a","1","b") gives {"a":"1"}. Null or empty
     * input returns null.
     */
    private String buildArgs(String... keyValuePairs) {
        if (keyValuePairs != null && keyValuePairs.length > 0) {
            JSONObject args = new JSONObject();
            for (int i = 0; i < keyValuePairs.length; i += 2) {
                if (keyValuePairs[i] != null && i + 1 < keyValuePairs.length) {
                    try {
                        args.putOpt(keyValuePairs[i], keyValuePairs[i + 1]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return args.toString();
        }
        return null;
    }

    private String buildArgs(@Nullable Bundle bundle) {
        if (bundle != null && !bundle.isEmpty()) {
            JSONObject args = new JSONObject();
            Set<String> keySet = bundle.keySet();
            for (String key : keySet) {
                if (key != null) {
                    try {
                        // putOpt skips null values. A JSONException, such as one for a non-finite
                        // double, drops only that key.
                        args.putOpt(key, bundle.get(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return args.toString();
        }
        return null;
    }

    /**
     * The first four fields are omitted when null or empty. arg5 is omitted only when null, so an
     * empty string is kept, and args is omitted when null.
     */
    private int sendLogImpl(String arg1, String arg2, String arg3, String arg4, String arg5, String args) {
        Log log = new Log();
        if (!TextUtils.isEmpty(arg1)) {
            log.putContent("arg1", arg1);
        }
        if (!TextUtils.isEmpty(arg2)) {
            log.putContent("arg2", arg2);
        }
        if (!TextUtils.isEmpty(arg3)) {
            log.putContent("arg3", arg3);
        }
        if (!TextUtils.isEmpty(arg4)) {
            log.putContent("arg4", arg4);
        }
        if (arg5 != null) {
            log.putContent("arg5", arg5);
        }
        if (args != null) {
            log.putContent("args", args);
        }
        return addLog(log);
    }
}
