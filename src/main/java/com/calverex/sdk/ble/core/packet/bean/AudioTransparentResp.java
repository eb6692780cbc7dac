/*
 * Parses an audio pass-through response laid out as a version byte, a 2-byte sn, then type, flag
 * and status bytes. parseRep sets success from the length and version checks, and needResponse
 * reads the top bit of type.
 */
package com.calverex.sdk.ble.core.packet.bean;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class AudioTransparentResp extends Reps {
    public int version;
    public byte[] sn;
    public int type;
    public int flag;
    public int status;

    public AudioTransparentResp() {
    }

    public boolean needResponse() {
        // type is read as a signed byte, so -128 >> 7 is -1 and returns false, while 5 >> 7 is 0
        // and returns true.
        return (this.type >> 7) == 0;
    }

    @Override
    public void parseRep(byte[] bytes) {
        if (bytes != null && bytes.length >= 4) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
            this.version = byteBuffer.get() & 255;
            // Any version other than 0 or 1 returns here and leaves success unchanged.
            if (this.version != 0 && this.version != 1) {
                return;
            }
            // A full record is 6 bytes: 1 version, 2 sn, then 1 each for type, flag and status.
            if (bytes.length < 6) {
                this.success = false;
                return;
            }

            this.sn = new byte[2];
            byteBuffer.get(this.sn);
            // These get() calls are signed, so type, flag and status fall between -128 and 127.
            this.type = byteBuffer.get();
            this.flag = byteBuffer.get();
            this.status = byteBuffer.get();
            this.success = true;
        } else {
            this.success = false;
        }
    }

    @Override
    public String toString() {
        return "AudioTransparentResp{version=" + this.version + ", sn=" + Arrays.toString(this.sn) + ", type=" + this.type + ", flag=" + this.flag + ", status =" + this.status + '}';
    }
}
