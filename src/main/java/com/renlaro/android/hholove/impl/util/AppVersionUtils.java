package com.renlaro.android.hholove.impl.util;

import androidx.media3.common.t;

import com.blankj.utilcode.util.AppUtils;

/**
 * Utility for formatting the app version string.
 *
 * <p>Combines the Android versionCode and versionName into a single display string.</p>
 */
public final class AppVersionUtils {

    /**
     * Builds a version string combining versionCode and versionName.
     *
     * @return combined version string, or just versionName if versionCode <= 0
     */
    public static String getAppVersion() {
        String versionName = AppUtils.getAppVersionName();
        int versionCode = AppUtils.getAppVersionCode();
        // A non-positive versionCode yields only versionName; otherwise both are joined with "."
        // by the helper.
        if (versionCode <= 0) {
            return versionName;
        }
        return t.appendNumber(versionCode, versionName, ".");
    }
}
