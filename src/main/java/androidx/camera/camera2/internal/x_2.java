package androidx.camera.camera2.internal;

/**
 * The app's string joins that the build placed in this package (only the forms callers use).
 */
public final class x_2 {
    private x_2() {
    }

    /**
     * prefix + first + middle + second + suffix, e.g. (3, "vol=", 15, "/", " x") gives "vol=3/15 x".
     */
    public static String i(int first, String prefix, int second, String middle, String suffix) {
        return prefix + first + middle + second + suffix;
    }
}
