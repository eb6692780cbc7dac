package com.renlaro.android.hholove.impl.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.blankj.utilcode.util.LanguageUtils;

import java.util.Locale;

/**
 * Utility for wrapping a Context with Traditional Chinese locale handling.
 *
 * <p>Ensures Traditional Chinese locales receive the "Hant" script designation.</p>
 */
public class LocaleHelper {

    /**
     * Creates a wrapped context with correct Traditional Chinese script designation.
     *
     * <p>Applies the "Hant" script if the locale is zh-TW/zh-HK/zh-MO
     * but lacks an explicit script.</p>
     *
     * @param context original context
     * @return new context with the locale configuration applied
     */
    public static Context wrapWithLocale(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // The locale is read from the configuration, which is then changed in place and applied
        // below.
        Locale locale = LanguageUtils.getContextLanguage(context);

        // Explicitly apply "Hant" script for Traditional Chinese locales.
        if (TextUtils.isEmpty(locale.getScript()) && locale.getLanguage().equalsIgnoreCase("zh")
                && (locale.getCountry().equalsIgnoreCase("TW")
                || locale.getCountry().equalsIgnoreCase("HK")
                || locale.getCountry().equalsIgnoreCase("MO"))) {
            configuration.setLocale(new Locale.Builder().setLocale(locale).setScript("Hant").build());
        }

        Context ctx = context.createConfigurationContext(configuration);
        // Also pushes the configuration into the new context's resources so lookups there see the
        // script.
        ctx.getResources().updateConfiguration(configuration, resources.getDisplayMetrics());
        return ctx;
    }
}
