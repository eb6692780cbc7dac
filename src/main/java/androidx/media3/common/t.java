package androidx.media3.common;

/**
 * String helpers the app's code shares.
 */
public final class t {
    /** Appends the separator and then the number to the text: f(7, "1.2", ".") gives "1.2.7". */
    public static String f(int number, String text, String separator) {
        return text + separator + number;
    }
}
