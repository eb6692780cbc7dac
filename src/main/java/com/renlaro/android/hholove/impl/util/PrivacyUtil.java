package com.renlaro.android.hholove.impl.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/**
 * Utility for checking user privacy policy agreement status.
 *
 * <p>Reads agreement state from Flutter's SharedPreferences.</p>
 */
public class PrivacyUtil {

    /**
     * Checks if the user has agreed to the privacy policy.
     *
     * @return true if the agreed_privacy flag is set in SharedPreferences
     */
    public static boolean isPrivacyAgreed() {
        // The Flutter shared_preferences plugin stores values in this file with a "flutter." key
        // prefix, so both names must match the Dart side.
        SharedPreferences preferences = Utils.getApp().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        // Missing key counts as not agreed.
        boolean flag = preferences.getBoolean("flutter.agreed_privacy", false);
        return flag;
    }

}
