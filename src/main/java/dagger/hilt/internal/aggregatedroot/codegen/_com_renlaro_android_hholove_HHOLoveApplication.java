package dagger.hilt.internal.aggregatedroot.codegen;

import dagger.hilt.android.HiltAndroidApp;
import dagger.hilt.internal.aggregatedroot.AggregatedRoot;

/**
 * Marks the Hilt root application class so the SingletonComponent is generated for it; the root
 * and originating root name the same class here.
 */
@AggregatedRoot(
    root = "com.renlaro.android.hholove.HHOLoveApplication",
    rootPackage = "com.renlaro.android.hholove",
    originatingRoot = "com.renlaro.android.hholove.HHOLoveApplication",
    originatingRootPackage = "com.renlaro.android.hholove",
    rootAnnotation = HiltAndroidApp.class,
    rootSimpleNames = "HHOLoveApplication",
    originatingRootSimpleNames = "HHOLoveApplication"
)
public class _com_renlaro_android_hholove_HHOLoveApplication {
}
