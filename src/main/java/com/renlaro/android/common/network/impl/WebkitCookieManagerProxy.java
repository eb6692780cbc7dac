/*
 * Adapts the Android WebView cookie manager to java.net.CookieManager, so OkHttp's
 * JavaNetCookieJar reads and writes the same cookies that WebViews use. put forwards each
 * Set-Cookie or Set-Cookie2 value to the WebView store under the request URL. get returns that
 * store's cookie string as a single Cookie header. No java.net CookieStore backs the class, and
 * getCookieStore throws.
 */
package com.renlaro.android.common.network.impl;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WebkitCookieManagerProxy extends CookieManager {
    public final android.webkit.CookieManager cookieManager;

    public WebkitCookieManagerProxy() {
        this(null);
    }

    public WebkitCookieManagerProxy(final CookiePolicy cookiePolicy) {
        // A null store is passed to the superclass because cookies live only in the WebView
        // manager.
        super(null, cookiePolicy);
        this.cookieManager = android.webkit.CookieManager.getInstance();
    }

    @Override
    public final void put(final URI uri, final Map<String, List<String>> headers) throws IOException {
        if (uri != null && headers != null) {
            String url = uri.toString();
            for (final String key : headers.keySet()) {
                // Header names match case-insensitively; null keys and all other headers are
                // skipped, and a null uri or headers map stores nothing.
                if (key != null && (key.equalsIgnoreCase("Set-Cookie2") || key.equalsIgnoreCase("Set-Cookie"))) {
                    Iterator<String> it = headers.get(key).iterator();
                    while (it.hasNext()) {
                        final String value = it.next();
                        this.cookieManager.setCookie(url, value);
                    }
                }
            }
        }
    }

    @Override
    public final CookieStore getCookieStore() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Map<String, List<String>> get(final URI uri, final Map<String, List<String>> requestHeaders)
            throws IOException {
        if (uri != null && requestHeaders != null) {
            final String url = uri.toString();
            final Map<String, List<String>> headers = new HashMap<>();

            // The WebView manager returns every cookie for the URL joined into one string, so the
            // map holds at most one Cookie entry; an empty map means no cookies.
            final String cookie = this.cookieManager.getCookie(url);
            if (cookie != null) {
                headers.put("Cookie", Arrays.asList(cookie));
            }

            return headers;
        } else {
            throw new IllegalArgumentException("Argument is null");
        }
    }
}
