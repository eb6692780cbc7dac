/*
 * Plain result record whose public fields are read and written directly; toString prints sn with
 * Arrays.toString, so the bytes show instead of an array reference.
 */
package com.calverex.smart.android.ble.api.audio;

import java.util.Arrays;

/**
 * 数据透传消息返回给云侧的返回结果
 */
public class AudioTransparentResult {
    public int version;
    public byte[] sn;
    public int type;
    public int flag;
    public boolean success;

    @Override
    public String toString() {
        return "AudioTransparentResp{" +
                "version=" + version +
                ", sn=" + Arrays.toString(sn) +
                ", type=" + type +
                ", flag=" + flag +
                ", success =" +success +
                '}';
    }
}
