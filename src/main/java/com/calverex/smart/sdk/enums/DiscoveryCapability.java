package com.calverex.smart.sdk.enums;

/**
 * A way of discovering a Matter device that its setup payload announces.
 */
public enum DiscoveryCapability {
}
