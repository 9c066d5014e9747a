/*
 * Switches the app's resources to a chosen locale or back to the system locale, and reports the
 * current default locale. changeLanguage and resetDefaultLanguage both update the shared Resources
 * configuration in place. They also return a new Context built from that configuration, to be used
 * for later resource lookups.
 */
package com.hihonor.detectrepair.commonlibrary.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 语言切换工具
 *
 */
public class LanguageUtil {
    private static final String UNDERLINE = "_";

    private static final String CONNECTION_SYMBOL = "-";

    private LanguageUtil() {
    }

    /**
     * 修改App语言环境
     * language：语言类型
     * country:国家
     *
     * @param context 上下文
     * @param language 语言
     * @param country 国家
     * @param configuration 配置信息
     * @return updateResources context
     */
    public static Context changeLanguage(Context context, String language, String country, Configuration configuration) {
        if (TextUtils.isEmpty(language)) {
            return context;
        }

        // A tag such as "zh-CN" splits into language zh and country CN; a bare "fr" takes the
        // caller's country instead.
        String[] appLanguageInfo = language.split(CONNECTION_SYMBOL);
        int size = appLanguageInfo.length;
        Locale locale = null;
        if (size > 0) {
            locale = new Locale(appLanguageInfo[0], size > 1 ? appLanguageInfo[1] : country);
        }
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // From API 24 the locale list is also made the process default, so Locale-based lookups
        // elsewhere follow the change; older releases only set the single locale.
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
        } else {
            config.setLocale(locale);
        }
        // Only orientation is copied from the passed configuration, so the returned context keeps
        // the caller's orientation.
        if (configuration != null) {
            config.orientation = configuration.orientation;
        }
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }

    /**
     * @return String
     */
    public static String getLanguage() {
        // Joins with an underscore, for example zh_CN, unlike the hyphen form changeLanguage
        // accepts.
        return Locale.getDefault().getLanguage() + UNDERLINE+Locale.getDefault().getCountry();
    }

    /**
     * resetDefaultLanguage
     *
     * @param context context
     * @return updateContext
     */
    public static Context resetDefaultLanguage(Context context) {
        // The system Resources hold the device-wide locale, so applying it undoes a locale set by
        // changeLanguage.
        Locale locale = Resources.getSystem().getConfiguration().locale;
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        } else {
            configuration.setLocale(locale);
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}
