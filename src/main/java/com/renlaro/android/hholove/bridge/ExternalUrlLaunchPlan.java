/*
 * Turns a URL scheme and an optional package name into the ordered attempts that
 * BasicsApi.openExternalUrl tries until one starts; each immutable Attempt holds three Intent
 * options.
 */
package com.renlaro.android.hholove.bridge;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 外部 URL 拉起的尝试计划。
 */
@Keep
public final class ExternalUrlLaunchPlan {
    public static final String SCHEME_INTENT = "intent";

    @Keep
    public static final class Attempt {
        /**
         * True means the whole URL is parsed as an intent: URI instead of being wrapped in
         * ACTION_VIEW.
         */
        public final boolean parseIntentScheme;
        @Nullable
        public final String packageName;
        public final boolean browsable;

        public Attempt(
            boolean parseIntentScheme,
            @Nullable String packageName,
            boolean browsable
        ) {
            this.parseIntentScheme = parseIntentScheme;
            this.packageName = packageName;
            this.browsable = browsable;
        }
    }

    private ExternalUrlLaunchPlan() {
    }

    @NonNull
    public static List<Attempt> attemptsFor(@Nullable String scheme, @Nullable String packageName) {
        // A null or empty scheme yields an empty list, so nothing is launched.
        if (isEmpty(scheme)) {
            return Collections.emptyList();
        }

        // intent: URLs, matched case-insensitively, get one browsable attempt with no package,
        // even when packageName is set.
        if (SCHEME_INTENT.equalsIgnoreCase(scheme)) {
            return Collections.singletonList(new Attempt(true, null, true));
        }

        // Other schemes try the given package first, then any app; e.g. packageName "p" gives [p,
        // null], and no package gives [null].
        ArrayList<Attempt> attempts = new ArrayList<>(2);
        if (!isEmpty(packageName)) {
            attempts.add(new Attempt(false, packageName, false));
        }
        attempts.add(new Attempt(false, null, false));
        return attempts;
    }

    private static boolean isEmpty(@Nullable String value) {
        return value == null || value.isEmpty();
    }
}
