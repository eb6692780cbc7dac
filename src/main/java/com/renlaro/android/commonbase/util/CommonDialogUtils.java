/*
 * A public class with no fields or methods beyond a static initializer.
 */
package com.renlaro.android.commonbase.util;

import java.util.WeakHashMap;

public class CommonDialogUtils {

    static {
        new WeakHashMap<>();
    }

}
