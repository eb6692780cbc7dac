package dagger.hilt.internal.aggregatedroot.codegen;

import dagger.hilt.android.HiltAndroidApp;
import dagger.hilt.internal.aggregatedroot.AggregatedRoot;

/**
 * Marks the Hilt root application class so the SingletonComponent is generated for it in the
 * dagger.hilt.components package; the root and originating root name the same class here.
 */
@AggregatedRoot(
    root = "com.renlaro.android.hholove.HHOLoveApplication",
    rootPackage = "com.renlaro.android.hholove",
    originatingRoot = "com.renlaro.android.hholove.HHOLoveApplication",
    originatingRootPackage = "com.renlaro.android.hholove",
    rootAnnotation = HiltAndroidApp.class,
    rootSimpleNames = "HHOLoveApplication",
    originatingRootSimpleNames = "HHOLoveApplication",
    rootComponentPackage = "dagger.hilt.components",
    rootComponentSimpleNames = "SingletonComponent"
)
public class _com_renlaro_android_hholove_HHOLoveApplication {
}
