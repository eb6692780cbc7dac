package com.renlaro.android.hholove.douyinapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.ugc.aweme.ShareActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Launcher/test setup: puts the DouYin stand-in (stubs/com/ss/android/ugc/aweme) on the Robolectric
 * phone. The package com.ss.android.ugc.aweme is installed with its share activity and, as the
 * phone's activity manager, the share requests the open SDK starts and DouYin's answers to the app's
 * douyinapi entry are launched on the main looper.
 */
public final class DouYinOnPhone {
    public static final String PACKAGE = "com.ss.android.ugc.aweme";

    private DouYinOnPhone() {
    }

    /**
     * Must run before the app starts a share, so the package lookup finds the share activity and
     * the monitor is in place.
     */
    public static void install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        ActivityInfo entry = new ActivityInfo();
        entry.packageName = PACKAGE;
        entry.name = ShareActivity.class.getName();
        entry.exported = true;
        entry.applicationInfo = info.applicationInfo;
        info.activities = new ActivityInfo[] {entry};
        shadowOf(app.getPackageManager()).installPackage(info);

        // Posts run only when the main looper is idled, never inside the caller's startActivity.
        Handler main = new Handler(Looper.getMainLooper());
        ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                ComponentName component = intent.getComponent();
                // Only the share activity and the app's own entry are launched; implicit intents
                // and any other component are left alone.
                Class<? extends Activity> started = component == null ? null
                        : entry.name.equals(component.getClassName()) ? ShareActivity.class
                        : DouYinEntryActivity.class.getName().equals(component.getClassName()) ? DouYinEntryActivity.class : null;
                if (started != null) {
                    // Copied because the activity is built later, after the caller has returned
                    // and may reuse its intent.
                    Intent copy = new Intent(intent);
                    main.post(() -> Robolectric.buildActivity(started, copy).setup());
                }
                // Returning null lets the start go on as usual instead of answering it with a
                // result.
                return null;
            }
        });
    }
}
