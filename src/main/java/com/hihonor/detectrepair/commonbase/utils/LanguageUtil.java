/*
 * Switches the app's locale. changeLanguage builds a Locale from a "language-country" code and
 * puts it into the context's Resources, and on Android N and later into the process default
 * LocaleList, then returns a context created from the updated configuration. resetDefaultLanguage
 * does the same with the system resources' locale, and getLanguage reports the process default as
 * language_country.
 */
package com.hihonor.detectrepair.commonbase.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 语言修改
 *
 */
public class LanguageUtil {
    private static final String CONNECTION_SYMBOL = "-";
    private static final String UNDERLINE = "_";

    private LanguageUtil() {
    }


    /**
     * 修改应用语言
     *
     * @param context   context
     * @param countryId 传入要设置的语言
     * @param language  语言中不含地区时使用的地区
     * @param newConfig 新的配置，用于保留屏幕方向
     * @return Context
     */
    public static Context changeLanguage(Context context, String countryId,
                                         String language, Configuration newConfig) {
        if (TextUtils.isEmpty(countryId)) {
            return context;
        }

        // 美国：en-US，英国：en-GB，法国：fr-FR
        Locale locale = null;
        // For "en-US" this gives Locale("en", "US"); for "fr", the language argument supplies the
        // country, so "FR" gives Locale("fr", "FR"). A string made only of hyphens splits into
        // zero parts and leaves locale null.
        String[] languageStrings = countryId.split(CONNECTION_SYMBOL);
        if (languageStrings.length > 0) {
            locale = new Locale(languageStrings[0], languageStrings.length > 1 ?
                    languageStrings[1] : language);
        }

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Only the N+ branch changes the process default, so getLanguage follows changeLanguage
        // there but not on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        } else {
            configuration.setLocale(locale);
        }

        if (newConfig != null) {
            configuration.orientation = newConfig.orientation;
        }

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context.createConfigurationContext(configuration);

    }

    /**
     * 获取当前默认语言
     *
     * @return 默认语言
     */
    public static String getLanguage() {
        // An empty country yields a trailing underscore, e.g. "en_".
        return Locale.getDefault().getLanguage() + UNDERLINE + Locale.getDefault().getCountry();
    }

    /**
     * 还原为手机默认语言
     *
     * @param context 上下文
     * @return 还原后的context
     */
    public static Context resetDefaultLanguage(Context context) {
        // Reads the system resources' locale rather than Locale.getDefault(), which changeLanguage
        // may have overwritten, so this brings back the device language.
        Locale newLocale = Resources.getSystem().getConfiguration().locale;
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(newLocale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
        } else {
            config.setLocale(newLocale);
        }
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
