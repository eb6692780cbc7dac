package com.calverex.sdk.bluetooth;

/**
 * A BLE command frame: its command code, its sequence number and its data.
 */
public final class pqbqppq {

    /** Builds a frame's fields. */
    public static final class bdpdqbp {
        public int code;
        public int sequence;
        public byte[] data;

        public bdpdqbp bdpdqbp(int code) {
            this.code = code;
            return this;
        }

        public bdpdqbp bppdpdq(int sequence) {
            this.sequence = sequence;
            return this;
        }

        /**
         * This overload is told apart by parameter type: an int sets code, a byte[] sets data. The
         * array is stored, not copied.
         */
        public bdpdqbp bdpdqbp(byte[] data) {
            this.data = data;
            return this;
        }
    }
}
