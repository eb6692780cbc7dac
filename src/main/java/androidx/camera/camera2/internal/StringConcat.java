package androidx.camera.camera2.internal;

/**
 * The app's small outlined string helpers that the build placed in this package (only the ones
 * called). Null parts are appended as "null", as StringBuilder does.
 */
public final class StringConcat {
    private StringConcat() {
    }

    /** Four parts joined. */
    public static String concat(String first, String second, String third, String fourth) {
        // Parts are joined left to right: concat("a", null, "b", "c") gives "anullbc".
        return first + second + third + fourth;
    }

    /** Five parts joined. */
    public static String concat(String first, String second, String third, String fourth, String fifth) {
        return first + second + third + fourth + fifth;
    }

    /** Appends three parts to the builder and returns its text. */
    public static String appendToString(StringBuilder builder, String first, String second, String third) {
        // The caller's builder is changed in place and keeps the three parts after the call.
        builder.append(first).append(second).append(third);
        return builder.toString();
    }

    /** prefix, first number, separator, second number, suffix: concatNumbers(3, "v=", 7, "/", " s=") gives "v=3/7 s=". */
    public static String concatNumbers(int first, String prefix, int second, String separator, String suffix) {
        // Numbers are written in decimal with a minus sign when negative: concatNumbers(-1, "x",
        // 0, ",", "") gives "x-1,0".
        return prefix + first + separator + second + suffix;
    }

    /** A builder holding the five parts, for the caller to append more. */
    public static StringBuilder newBuilder(String first, String second, String third, String fourth, String fifth) {
        // new StringBuilder(null) throws NullPointerException, so the first part must not be null,
        // unlike the four appended ones.
        return new StringBuilder(first).append(second).append(third).append(fourth).append(fifth);
    }
}
