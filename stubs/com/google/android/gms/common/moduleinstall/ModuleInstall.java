// Stand-in for Play services module install (com.google.android.gms:play-services-base): the app only
// asks whether an optional module is on the device. The stand-ins of such modules (ML Kit subject
// segmentation) are built into the app, so they are always available.
package com.google.android.gms.common.moduleinstall;

import android.app.Activity;

public class ModuleInstall {
    public static ModuleInstallClient getClient(Activity activity) {
        return new ModuleInstallClient();
    }
}
