/*
 * A public class with a static initializer and no fields or methods.
 */
package com.renlaro.android.commonbase.util;

public class CommonStringUtils {
    static {
        "_0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ=".toCharArray();
    }
}
