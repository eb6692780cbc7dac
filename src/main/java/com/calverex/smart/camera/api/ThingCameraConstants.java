/*
 * Groups the enums for P2P transport, picture rotation, output formats, events, mute, clarity and
 * network type. Each constant stores a fixed int given at its declaration, and value() returns it
 * on the way to the engine. Only P2PType, Rotation and NetWorkType map an int back. Each does so
 * by scanning values() in order and falling back to a default instead of throwing, so those
 * lookups never return null.
 */
package com.calverex.smart.camera.api;

/**
 * The camera engine's enums; each one crosses to the native engine as its value().
 */
public final class ThingCameraConstants {
    private ThingCameraConstants() {
    }

    public enum P2PType {
        /**
         * The numbers are the engine's, not ordinals: PPCS is 2 and the engine's own type is 4.
         */
        P2P_TYPE_PPCS(2),
        P2P_TYPE_THING(4);

        private final int value;

        P2PType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /** The type of the given value; an unknown value is the engine's own P2P (4). */
        public static P2PType intToEnum(int value) {
            // A linear scan of the declared constants; the values are distinct, so at most one
            // matches.
            for (P2PType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            // Any unmatched value, such as 0 or 3, lands here, so callers never get null.
            return P2P_TYPE_THING;
        }
    }

    public enum Rotation {
        /**
         * The values run 0 to 3 in declaration order, so Rotation_270 crosses as 3.
         */
        Rotation_0(0),
        Rotation_90(1),
        Rotation_180(2),
        Rotation_270(3);

        private final int value;

        Rotation(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /** The rotation of the given value; an unknown value is no rotation. */
        public static Rotation intToEnum(int value) {
            for (Rotation rotation : values()) {
                if (rotation.value == value) {
                    return rotation;
                }
            }
            // An unknown value such as 4 or -1 lands here.
            return Rotation_0;
        }
    }

    public enum VideoOutputFormat {
        VIDEO_OUTPUT_FORMAT_YUV(0);

        private final int value;

        VideoOutputFormat(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public enum AudioOutputFormat {
        AUDIO_OUTPUT_FORMAT_PCM(0);

        private final int value;

        AudioOutputFormat(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public enum EventType {
        EVENT_FRAGMENTCHANGED(1);

        private final int value;

        EventType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public enum MuteStatus {
        UNMUTE(0),
        MUTE(1);

        private final int value;

        MuteStatus(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public enum VideoClarityMode {
        /**
         * SD is 2 and HD is 4; this enum has no reverse lookup.
         */
        THING_CLARITY_SD(2),
        THING_CLARITY_HD(4);

        private final int value;

        VideoClarityMode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public enum NetWorkType {
        /**
         * 0 means some other network, not none; none is 4.
         */
        NET_TYPE_OTHER(0),
        NET_TYPE_WIFI(1),
        NET_TYPE_4G(2),
        NET_TYPE_5G(3),
        NET_TYPE_NONE(4);

        private final int value;

        NetWorkType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /** The type of the given value (NetworkTypeUtils' numbers); an unknown value is no network. */
        public static NetWorkType intToEnum(int value) {
            for (NetWorkType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            // So a value of 5 or -1 is read as no network, unlike 0.
            return NET_TYPE_NONE;
        }
    }
}
