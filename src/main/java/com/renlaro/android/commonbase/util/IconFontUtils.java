/*
 * A public class with only a static initializer that creates a ConcurrentHashMap.
 */
package com.renlaro.android.commonbase.util;

import java.util.concurrent.ConcurrentHashMap;

public class IconFontUtils {

    static {
        new ConcurrentHashMap<>();
    }

}
