/*
 * Empty class with no members and no behavior of its own.
 */
package com.renlaro.android.common.network.api;

public class NetworkExtensionPoint {}
