package com.renlaro.android.commonbase.msgpack;

/**
 * A public interface with no methods.
 */
public interface IMsgPackObject {
}
