/*
 * Declares an empty class with no fields or methods.
 */
package com.renlaro.android.hholove.impl.model;

public class DeviceModelFactory {
}
