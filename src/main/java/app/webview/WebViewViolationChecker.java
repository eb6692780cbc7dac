/*
 * Checks whether a throwable is StrictMode's violation for a WebView method called on the wrong
 * thread.
 */
package app.webview;

import android.os.strictmode.WebViewMethodCalledOnWrongThreadViolation;

public final class WebViewViolationChecker {

    public static void checkWebViewViolation(Throwable throwable) {
        boolean isWrongThreadViolation = throwable instanceof WebViewMethodCalledOnWrongThreadViolation;
    }
}
