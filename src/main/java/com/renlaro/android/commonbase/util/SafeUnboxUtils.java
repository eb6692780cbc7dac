package com.renlaro.android.commonbase.util;

/**
 * A public class with no fields or methods.
 */
public class SafeUnboxUtils {

}
