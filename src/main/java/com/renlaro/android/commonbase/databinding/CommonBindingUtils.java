package com.renlaro.android.commonbase.databinding;

/**
 * A public class with no fields, constructors or methods.
 */
public class CommonBindingUtils {
}
