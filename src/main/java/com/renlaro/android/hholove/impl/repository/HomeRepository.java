/*
 * Holds shared helpers for the home and push code. It provides a scheduler backed by one dedicated
 * thread that the home functions reference, and a merge of device lists used when several homes
 * are combined. It also uploads the push token to the app's own HTTP service. The token upload is
 * skipped entirely when no user is logged in.
 */
package com.renlaro.android.hholove.impl.repository;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.Utils;
import com.elvishew.xlog.XLog;
import com.renlaro.android.common.login.api.LoginApi;
import com.renlaro.android.common.network.api.NetworkApi;
import com.renlaro.android.commonbase.util.CommonDeviceUtils;
import com.renlaro.android.hholove.impl.request.HomeHttpService;
import com.renlaro.android.hholove.impl.request.TokenRequest;
import com.renlaro.android.hholove.impl.util.LocaleHelper;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.sdk.bean.DeviceBean;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty;
import io.reactivex.rxjava3.internal.schedulers.ExecutorScheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HomeRepository {

    /**
     * Created once in the static block; its single executor thread runs scheduled tasks one after
     * another.
     */
    public static final ExecutorScheduler scheduler;

    static {
        ExecutorService service = Executors.newSingleThreadExecutor();
        Scheduler defaultScheduler = Schedulers.single();
        scheduler = new ExecutorScheduler(service, false, false);
    }

    // Merges the devices of the second home into the first one, skipping duplicate device ids.
    public static void mergeHomeBeans(HomeBean target, HomeBean other) {
        HashSet<String> devIds = new HashSet<>();
        ArrayList<DeviceBean> merged = new ArrayList<>();
        for (DeviceBean device : target.getDeviceList()) {
            devIds.add(device.getDevId());
            merged.add(device);
        }
        for (DeviceBean device : other.getDeviceList()) {
            if (!devIds.contains(device.getDevId())) {
                devIds.add(device.getDevId());
                merged.add(device);
            }
        }
        // Replaces the target's list, so callers see the merge through the same bean they passed
        // in.
        target.setDeviceList(merged);
        XLog.i("[HOME] [mergeHomeBeans] \u5408\u5e76\u540e\u8bbe\u5907\u6570\u91cf: " + merged.size());
    }

    @NonNull
    public static Completable uploadPushToken(@NonNull String token) {
        if (!LoginApi.getInstance().isLoggedIn()) {
            // Returns an already-completed Completable, so no request is built and callers need no
            // separate login check.
            return CompletableEmpty.INSTANCE;
        }
        Locale locale = LanguageUtils.getContextLanguage(LocaleHelper.wrapWithLocale(Utils.getApp()));
        String language = locale.getLanguage();
        // Example: a locale with language zh and script Hans gives zh-Hans, while a locale without
        // a script gives just the language, such as en.
        String lang = !TextUtils.isEmpty(locale.getScript())
                ? new StringBuilder().append(language).append("-").append(locale.getScript()).toString()
                : language;
        HomeHttpService service = NetworkApi.getInstance().getRetrofit().create(HomeHttpService.class);
        TokenRequest request = new TokenRequest();
        request.token = token;
        request.pushType = "fcm";
        request.countryCode = locale.getCountry();
        request.uid = ThingHomeSdk.getUserInstance().getUser().getUid();
        request.uuid = CommonDeviceUtils.getDeviceId();
        request.lang = lang;
        return service.updateToken(request);
    }
}
