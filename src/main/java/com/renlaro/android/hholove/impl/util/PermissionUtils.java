/*
 * An empty class: it declares no fields or methods.
 */
package com.renlaro.android.hholove.impl.util;

public class PermissionUtils {}
