/*
 * Gives the Flutter layer device and screen details, the keep-screen-on window flag and launching
 * of URLs in other apps, under the module name "basics". onAttach keeps the Activity that window
 * changes and launches run against; setIdleTimerDisabled and openExternalUrl answer without acting
 * when it is missing or finishing. Window flag changes are posted to the UI thread, and onDestroy
 * clears the flag there before dropping the Activity. openExternalUrl takes an ordered attempt
 * list from ExternalUrlLaunchPlan and stops at the first Intent that starts.
 */
package com.renlaro.android.hholove.bridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.renlaro.android.commonbase.util.CommonDeviceUtils;
import com.renlaro.android.hholove.bridge.core.BridgeMethodCall;
import com.renlaro.android.hholove.bridge.core.IHybridPlugin;
import com.renlaro.android.hholove.bridge.core.IHybridResult;
import com.renlaro.android.hholove.impl.util.AppVersionUtils;
import com.renlaro.android.hholove.impl.util.PrivacyUtil;

import io.flutter.embedding.android.FlutterFragmentActivity;

import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础信息桥接类<br/>
 * 提供设备信息、屏幕常亮、外部链接拉起等能力给Flutter层
 *
 */
@Keep
public class BasicsApi extends IHybridPlugin {

    private static final String TAG = "BasicsApi";

    /**
     * 由{@link io.flutter.embedding.android.FlutterFragmentActivity}传递进来的Activity对象
     */
    private FlutterFragmentActivity activity;

    @NonNull
    @Override
    public String getModuleName() {
        return "basics";
    }

    @Override
    public void onAttach(FlutterFragmentActivity flutterFragmentActivity) {
        // Kept for the window and launch methods and set back to null in onDestroy.
        this.activity = flutterFragmentActivity;
    }

    @Override
    public void onCall(BridgeMethodCall call, IHybridResult result) {
        String method = call.methodName;
        JSONObject arguments = call.arguments;

        if (method.equals("getSystemInfo")) {
            getSystemInfo(result);
        } else if (method.equals("setIdleTimerDisabled")) {
            // A missing "disabled" defaults to false, which clears FLAG_KEEP_SCREEN_ON.
            boolean disabled = arguments.optBoolean("disabled", false);
            setIdleTimerDisabled(disabled, result);
        } else if (method.equals("openExternalUrl")) {
            // optString gives "" for a missing url or packageName; an empty url has no scheme and
            // leads to no attempts, and an empty packageName adds no package-specific attempt.
            String url = arguments.optString("url");
            String packageName = arguments.optString("packageName");
            openExternalUrl(url, packageName, result);
        }
    }

    @Override
    public void onDestroy() {
        // Copied to a final local so the posted Runnable still holds the Activity after the field
        // is nulled below.
        final FlutterFragmentActivity activity = this.activity;
        // A finishing Activity is skipped, so its window flag is left unchanged.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runForActivity(activity);
                }
            });
        }
        this.activity = null;
    }

    /**
     * Clears FLAG_KEEP_SCREEN_ON on the Activity's window if it has one; onDestroy posts this to
     * the UI thread.
     */
    public static void runForActivity(FlutterFragmentActivity activity) {
        // 在 Activity 销毁时，清除标志
        Window window = activity.getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * 设置是否防止屏幕自动锁定
     */
    @Keep
    public void setIdleTimerDisabled(boolean disabled, IHybridResult result) {
        // Same local-copy check as onDestroy; with no live Activity, Flutter still gets a null
        // success so its call completes.
        final FlutterFragmentActivity activity = this.activity;
        if (activity != null && !activity.isFinishing()) {
            // The window change is posted to the UI thread through TaskRunnable, which receives
            // the Activity, 0, the result and the flag.
            activity.runOnUiThread(new TaskRunnable(activity, 0, result, disabled));
        } else {
            result.success(null);
        }
    }

    /**
     * Adds FLAG_KEEP_SCREEN_ON when disabled is true and clears it otherwise, then answers with a
     * null success even when the Activity has no window.
     */
    public static void applyToActivity(FlutterFragmentActivity activity, boolean disabled, IHybridResult result) {
        Window window = activity.getWindow();
        if (window != null) {
            if (disabled) {
                // 设置 FLAG_KEEP_SCREEN_ON，防止屏幕自动锁定
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                // 清除 FLAG_KEEP_SCREEN_ON，恢复默认锁屏行为
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        // 在窗口操作完成后返回结果
        result.success(null);
    }

    /**
     * A JSONException here is only logged, which leaves the "launched" key out of the response.
     */
    private void putLaunchResult(@NonNull JSONObject result, boolean launched) {
        try {
            result.put("launched", launched);
        } catch (JSONException e) {
            Log.w(TAG, "Failed to build external URL launch result", e);
        }
    }

    /**
     * Builds one Intent for a single attempt and tries to start it, returning false instead of
     * throwing when an intent: URL cannot be parsed or no app takes it.
     */
    private boolean startExternalActivity(
        @NonNull FlutterFragmentActivity activity,
        @NonNull String url,
        @NonNull Uri fallbackUri,
        @NonNull ExternalUrlLaunchPlan.Attempt launchAttempt
    ) {
        Intent intent;
        if (launchAttempt.parseIntentScheme) {
            try {
                // intent: URLs are parsed from the original url string into the Intent they
                // describe, not from fallbackUri.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                Log.w(TAG, "Malformed intent scheme URL: " + url, e);
                return false;
            }
            // Component and selector are cleared so the parsed Intent resolves by its action, data
            // and categories rather than by a class named inside the URL.
            intent.setComponent(null);
            intent.setSelector(null);
        } else {
            // Other schemes get a plain ACTION_VIEW on the parsed Uri.
            intent = new Intent(Intent.ACTION_VIEW, fallbackUri);
        }

        if (launchAttempt.browsable) {
            // With CATEGORY_BROWSABLE added, only activities that declare that category can match;
            // the plan sets it only for intent: URLs.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
        }
        // NEW_TASK starts the target in its own task instead of on top of the Flutter Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A non-empty package limits resolution to that app; null or empty lets the system choose.
        if (!TextUtils.isEmpty(launchAttempt.packageName)) {
            intent.setPackage(launchAttempt.packageName);
        }

        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "External app launch attempt failed, url=" + url
                + " package=" + launchAttempt.packageName, e);
            return false;
        }
    }

    /**
     * Opens a URL in an external app, preferring the given package when one is set,
     * and reports whether any launch attempt succeeded.
     */
    @Keep
    public void openExternalUrl(String url, String packageName, IHybridResult result) {
        JSONObject response = new JSONObject();
        boolean launched = false;
        FlutterFragmentActivity activity = this.activity;
        // Without a live Activity no attempt is made and the response reports launched false.
        if (activity != null && !activity.isFinishing()) {
            Uri fallbackUri = Uri.parse(url);
            List<ExternalUrlLaunchPlan.Attempt> launchAttempts =
                ExternalUrlLaunchPlan.attemptsFor(fallbackUri.getScheme(), packageName);

            for (ExternalUrlLaunchPlan.Attempt launchAttempt : launchAttempts) {
                // Stops at the first attempt that starts, so a success with the given package
                // skips the generic try.
                if (startExternalActivity(activity, url, fallbackUri, launchAttempt)) {
                    launched = true;
                    break;
                }
            }
            if (!launched) {
                Log.w(TAG, "No external app can open URL: " + url);
            }
        }
        // Flutter always gets a success carrying the launched flag; a URL nothing could open is
        // not reported as an error.
        putLaunchResult(response, launched);
        result.success(response);
    }

    /**
     * 获取系统信息
     */
    @Keep
    public void getSystemInfo(IHybridResult result) {
        JSONObject info = new JSONObject();
        try {
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            // 未同意隐私协议时不读取设备ID
            if (PrivacyUtil.isPrivacyAgreed()) {
                info.put("deviceId", CommonDeviceUtils.getDeviceId());
            }
            // Each size starts at -1, and that value is converted and sent when no WindowManager
            // is available.
            int screenWidth = -1;
            WindowManager wm1 = (WindowManager) Utils.getApp().getSystemService("window");
            if (wm1 != null) {
                Point point = new Point();
                // getRealSize includes system decorations and gives the full display, while
                // windowWidth below uses getSize, which leaves them out.
                wm1.getDefaultDisplay().getRealSize(point);
                screenWidth = point.x;
            }
            info.put("screenWidth", ConvertUtils.px2dp(screenWidth));
            int screenHeight = -1;
            WindowManager wm2 = (WindowManager) Utils.getApp().getSystemService("window");
            if (wm2 != null) {
                Point point = new Point();
                wm2.getDefaultDisplay().getRealSize(point);
                screenHeight = point.y;
            }
            info.put("screenHeight", ConvertUtils.px2dp(screenHeight));
            int windowWidth = -1;
            WindowManager wm3 = (WindowManager) Utils.getApp().getSystemService("window");
            if (wm3 != null) {
                Point point = new Point();
                wm3.getDefaultDisplay().getSize(point);
                windowWidth = point.x;
            }
            info.put("windowWidth", ConvertUtils.px2dp(windowWidth));
            // windowHeight comes from ScreenUtils rather than the WindowManager path used for
            // windowWidth.
            info.put("windowHeight", ConvertUtils.px2dp(ScreenUtils.getAppScreenHeight()));
            info.put("statusBarHeight", ConvertUtils.px2dp(BarUtils.getStatusBarHeight()));
            info.put("navigationBarHeight", ConvertUtils.px2dp(BarUtils.getNavBarHeight()));
            // language is read from the app's context, while country below comes from the system
            // language.
            info.put("language", LanguageUtils.getContextLanguage(Utils.getApp()).toString());
            info.put("version", AppVersionUtils.getAppVersion());
            info.put("system", "Android " + Build.VERSION.RELEASE);
            info.put("platform", "android");
            info.put("channel", "china");
            info.put("country", LanguageUtils.getSystemLanguage().getCountry());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result.success(info);
    }
}
