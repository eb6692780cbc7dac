package com.calverex.sdk.home;

/**
 * The SDK's obfuscated result callback for home data (typed by the result it carries); the bridge
 * only passes it on to OooOOO.
 */
public interface o000O000<T> {
}
