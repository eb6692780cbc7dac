package com.renlaro.android.hholove.impl;

import android.app.Activity;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.renlaro.android.sls.module.api.SlsApi;

/**
 * onActivityResumed raises and onActivityPaused lowers resumedCount; the duration is logged only when the count falls back to
 * zero.
 */
public class RemainTimeActivityLifecycleCallback extends Utils.ActivityLifecycleCallbacks {
    public int resumedCount = 0;
    public long startTimeMillis;

    @Override
    public final void onActivityResumed(Activity activity) {
        ++resumedCount;
        startTimeMillis = System.currentTimeMillis();
    }

    /**
     * Measures from the most recent onActivityResumed, in whole seconds, and only above one second, e.g. 2500 ms
     * logs 2.
     */
    @Override
    public final void onActivityPaused(Activity activity) {
        --resumedCount;
        if (resumedCount == 0) {
            long curTime = System.currentTimeMillis();
            if (curTime - startTimeMillis > 1000) {
                Bundle bundle = new Bundle();
                String seconds = String.valueOf((curTime - startTimeMillis) / 1000);
                bundle.putLong("time", (curTime - startTimeMillis) / 1000);
                SlsApi.get().sendLog("hho_love_remain_time", seconds, null, null, null, bundle);
            }

        }
    }

}
