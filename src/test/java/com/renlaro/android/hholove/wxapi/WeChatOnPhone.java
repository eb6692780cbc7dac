/*
 * install is called once per test application before the SDK is used. It puts the package into the
 * shadow package manager, registers the receiver on the app itself, and adds an instrumentation
 * monitor. The monitor sends starts of either entry activity through launch on the main looper, so
 * WeChat's entry and the app's callback entry are both really created.
 */
package com.renlaro.android.hholove.wxapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.plugin.base.stub.WXAppRegisterReceiver;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Launcher/test setup: puts the WeChat stand-in (stubs/com/tencent/mm/plugin/base/stub) on the
 * Robolectric phone. The package com.tencent.mm is installed with the signature the open SDK
 * compares against (read from the SDK's WXApiImplComm, no certificate of WeChat's) and the SDK
 * version in its metadata; its register receiver takes the SDK's broadcasts; and, as the phone's
 * activity manager, activities started for WeChat and WeChat's answers to the app's wxapi entry
 * are launched on the main looper.
 */
public final class WeChatOnPhone {
    public static final String PACKAGE = "com.tencent.mm";
    public static final String ENTRY = "com.tencent.mm.plugin.base.stub.WXEntryActivity";

    private WeChatOnPhone() {
    }

    public static void install(Application app) throws Exception {
        // The expected signature is read by reflection from the SDK's own static field, so the
        // installed package matches whatever value the SDK compares against.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[] {new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        // The metadata carries the SDK's own version constant, so any version check against the
        // installed package sees the number the SDK was built with.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        ActivityInfo entry = new ActivityInfo();
        entry.packageName = PACKAGE;
        entry.name = ENTRY;
        // Exported because the entry is started from another package, the app.
        entry.exported = true;
        entry.applicationInfo = info.applicationInfo;
        info.activities = new ActivityInfo[] {entry};
        shadowOf(app.getPackageManager()).installPackage(info);

        IntentFilter filter = new IntentFilter(ConstantsAPI.ACTION_HANDLE_APP_REGISTER);
        filter.addAction(ConstantsAPI.ACTION_HANDLE_APP_UNREGISTER);
        // RECEIVER_EXPORTED lets the app's broadcasts reach a receiver registered this way, and
        // the permission argument limits senders to holders of WXAppRegisterReceiver.PERMISSION.
        app.registerReceiver(new WXAppRegisterReceiver(), filter, WXAppRegisterReceiver.PERMISSION, null, Context.RECEIVER_EXPORTED);

        // The app's callback activity is expected under its own package name in the wxapi
        // subpackage; the monitor uses this name to recognise replies sent to the app.
        String appEntry = app.getPackageName() + ".wxapi.WXEntryActivity";
        Handler main = new Handler(Looper.getMainLooper());
        ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                ComponentName component = intent.getComponent();
                // Only explicit intents naming one of the two entry classes are taken. Implicit
                // intents, which have no component, and all other starts pass through untouched.
                if (component != null && (ENTRY.equals(component.getClassName()) || appEntry.equals(component.getClassName()))) {
                    // The intent is copied because the launch runs later than this call.
                    Intent started = new Intent(intent);
                    // Posting builds the activity outside the caller's startActivity call. It runs
                    // when the test lets the main looper process its queue.
                    main.post(() -> launch(component.getClassName(), started));
                }
                // Returning null lets the start continue as usual instead of answering with a
                // stubbed result.
                return null;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void launch(String className, Intent intent) {
        try {
            // setup takes the activity through create, start and resume, so its onCreate handles
            // the intent as a normal launch would.
            Robolectric.buildActivity((Class<? extends Activity>) Class.forName(className), intent).setup();
        } catch (ClassNotFoundException e) {
            // The exception is unchecked, so an unknown class name makes the posted task fail.
            throw new IllegalStateException(e);
        }
    }
}
