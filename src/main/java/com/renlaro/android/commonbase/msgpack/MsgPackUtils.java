package com.renlaro.android.commonbase.msgpack;

/**
 * A public class with no fields or methods.
 */
public class MsgPackUtils {
}
