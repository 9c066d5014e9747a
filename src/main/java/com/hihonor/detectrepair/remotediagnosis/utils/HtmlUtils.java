/*
 * Resolves which localized HTML page under the "html/" asset tree to show, reads that page as
 * text, and builds locale-dependent site codes and URLs. getAssetPath picks a language and country
 * and then probes folders from most to least specific: language_country, then the bare language,
 * then English. Each probe goes through getAssetFolderName, which also overwrites the shared
 * static sLocaleConfig, so the last probe made decides its value. Other helpers read system
 * properties and the region string arrays to answer region and device questions. They also wire
 * links in span text to open a browser or mail app.
 */
package com.hihonor.detectrepair.remotediagnosis.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.detectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.detectrepair.commonlibrary.utils.UrlConfigUtils;
import com.hihonor.detectrepair.remotediagnosis.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 隐私声明声明界面Html工具类
 */
public class HtmlUtils {
    private static final String TAG = "PrivacyPolicyActivity_HtmlUtils";
    private static final String ANDROID_BROWSER_PACKAGE_NAME = "com.android.browser";
    private static final String STRING_ZERO = "0";
    private static final String ENCODE_UTF8 = "utf-8";
    private static final String ENCODE_CHINA_AREA = "156";
    private static final String FILE_SEPARATOR = "/";
    private static final String STRING_HTML = "html/";
    private static final String SEPARATOR = "_";
    private static final String STRING_EMPTY = "";
    private static final String STRING_PH = "PH";
    private static final String RO_BUILD_CHARACTERISTICS = "ro.build.characteristics";
    private static final String RO_CONFIG_HW_OPTB = "msc.config.optb";
    private static final String SYS_LOCAL_PROP_KEY = "persist.sys.locale";
    private static final String EUROPE = "privacy_eu";
    private static final String ASIAN_AFRICAN_LATIN = "privacy_ap";
    private static final String RUSSIA = "privacy_ru";
    private static final String AP_OR_RU = "privacy_ap|privacy_ru";
    private static final String TABLET = "tablet";
    private static final String HTTP = "http";
    private static final String HTTPS = "https";
    private static final String MAILTO = "mailto";
    private static final String COM_ANDROID_EMAIL = "com.android.email";
    private static final String COM_HIHONOR_EMAIL = "com.hihonor.email";
    private static final String COUNTRY_CN = "CN";
    private static final String COUNTRY_LEVANT = "levant";
    private static final String COUNTRY_ZH_HANT_HK = "zh-Hant-HK";
    private static final String COUNTRY_ZH_HANT_MO = "zh-Hant-MO";
    private static final String COUNTRY_ZH_HANS = "zh-Hans";
    private static final String COUNTRY_LOWERCASE_SA = "sa";
    private static final String COUNTRY_LOWERCASE_AE = "ae";
    private static final String COUNTRY_LOWERCASE_KW = "kw";
    private static final String COUNTRY_LOWERCASE_ET = "et";
    private static final String COUNTRY_LOWERCASE_BE = "be";
    private static final String COUNTRY_LOWERCASE_CH = "ch";
    private static final String COUNTRY_LOWERCASE_CA = "ca";
    private static final String COUNTRY_LOWERCASE_ES = "es";
    private static final String COUNTRY_LOWERCASE_PT = "pt";
    private static final String COUNTRY_US = "US";
    private static final String COUNTRY_ES = "ES";
    private static final String COUNTRY_PT = "PT";
    private static final String COUNTRY_BR = "BR";
    private static final String COUNTRY_LOWERCASE_UK = "uk";
    private static final String COUNTRY_LOWERCASE_AR = "ar";
    private static final String COUNTRY_LOWERCASE_EN = "en";
    private static final String COUNTRY_LOWERCASE_FR = "fr";
    private static final String COUNTRY_LOWERCASE_LATIN = "latin";
    private static final String COUNTRY_LOWERCASE_ZH = "zh";
    private static final String COUNTRY_LOWERCASE_EN_UK = "en_uk";
    private static final String COUNTRY_TW = "TW";
    private static final String COUNTRY_HK = "HK";
    private static final String LANGUAGE_EQUAL = "language=";
    private static final String COUNTRY_EQUAL = "country=";
    private static final String LANGUAGE_SEPARATOR = "-";
    private static final String LANGUAGE_EQUAL_ZH_HANS_CN = "language=zh_Hans_CN";
    private static final String COUNTRY_EQUAL_CN = "country=CN";
    private static final String COUNTRY_QAAG = "qaag";
    private static final String COUNTRY_MY = "my";
    private static final String COUNTRY_MY_ZG = "my_zg";
    /**
     * Buffer size of the BufferedReader used when reading an HTML asset line by line.
     */
    private static final int READ_LINE_SIZE = 2048;
    /**
     * Starting capacity of the builder holding the HTML text; it grows as needed.
     */
    private static final int TEXT_STRING_BUFFER_DEFAULT_SIZE = 500;
    private static final String STYLE_START = "<style";
    private static final String STYLE_END = "</style";
    private static final String COUNTRY_GQ = "GQ";
    /**
     * Locale of the most recent folder probe; getAssetFolderName rewrites it on every call,
     * whether or not that probe found a folder.
     */
    private static Locale sLocaleConfig;

    private HtmlUtils() {
        sLocaleConfig = Locale.getDefault();
    }

    public static Locale getLocaleConfig() {
        return sLocaleConfig;
    }

    /**
     * 通过语言和国家代码组装本地资源html路径
     *
     * @param context  上下文
     * @param fileName 文件名称
     * @param isOnline 是否在线模式
     * @return 文件路径
     */
    public static String getAssetPath(Context context, String fileName, boolean isOnline) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return STRING_EMPTY;
        }
        return getAssetPath(context.getAssets(), fileName, isOnline);
    }

    /**
     * Tries folders from most to least specific and stops refining once one exists. Example with
     * system locale es-MX: the first probe tries "es_mx". The country is then forced to "US", and
     * since "mx" differs from "US" a second probe of "es_us" replaces the first result. If that is
     * empty, the bare "es" is probed, then "en".
     */
    private static String getAssetPath(AssetManager asset, String fileName, boolean isOnline) {
        String language;
        String country;
        String assetFolderName;
        // Both parts are lowercased, but getCountryInfo may return an uppercase country, so later
        // comparisons ignore case.
        language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        country = Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
        String prefCountry32 = getCountryInfo(language, country);
        //获取首选路径
        assetFolderName = getAssetFolderName(asset, language, prefCountry32, fileName);
        //西班牙语：GQ、PH 使用 ES，其余国家使用 US
        if ("es".equals(language)) {
            if (COUNTRY_GQ.equalsIgnoreCase(prefCountry32) || STRING_PH.equalsIgnoreCase(prefCountry32)) {
                prefCountry32 = COUNTRY_ES;
            } else {
                prefCountry32 = COUNTRY_US;
            }
        } else if ("pt".equals(language) && !COUNTRY_BR.equalsIgnoreCase(prefCountry32)) {
            prefCountry32 = COUNTRY_PT;
        } else {
            Log.i(TAG, "not transaction");
        }
        //判断国家是否一致
        if (!country.equalsIgnoreCase(prefCountry32)) {
            assetFolderName = getAssetFolderName(asset, language, prefCountry32, fileName);
        }
        // This runs only when a country was tried. It asks for the language folder alone, e.g.
        // "es" after "es_us" was not found.
        if (TextUtils.isEmpty(assetFolderName) && !TextUtils.isEmpty(prefCountry32)) {
            assetFolderName = getAssetFolderName(asset, language, STRING_EMPTY, fileName);
        }
        //如果语言、国家编码组装路径找不到，到英文路径进行搜索
        if (TextUtils.isEmpty(assetFolderName)) {
            assetFolderName = getAssetFolderName(asset, COUNTRY_LOWERCASE_EN, STRING_EMPTY, fileName);
        }
        //缅甸语（qaag 字体）适配
        assetFolderName = adapterBurmese(assetFolderName, language);
        String assertUrl = UrlConfigUtils.getUrlFromAssetsByKey("assetPath");
        // Online mode joins the configured "assetPath" base URL, the folder and the file name, and
        // returns empty if no base URL is configured. Offline mode returns a path relative to
        // assets, such as "html/en/name.html", which getStringFromHtmlFile can open.
        return isOnline ? (!TextUtils.isEmpty(assertUrl) ? (assertUrl + assetFolderName + FILE_SEPARATOR + fileName) : STRING_EMPTY)
                : STRING_HTML + assetFolderName + FILE_SEPARATOR + fileName;
    }

    /**
     * 适配部分中文国家识别异常问题
     *
     * @param language 语言
     * @param country  地区
     * @return 返回寻址地区值
     */
    private static String getCountryInfo(String language, String country) {
        if (language == null || country == null) {
            return Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
        }
        String prefCountry32 = country;
        if ("zh".equals(language)) {
            String persistLocale = SystemPropertiesEx.get(SYS_LOCAL_PROP_KEY, "");

            //获取国家信息
            if (persistLocale.startsWith(COUNTRY_ZH_HANT_MO) || persistLocale.startsWith(COUNTRY_ZH_HANT_HK)) {
                prefCountry32 = COUNTRY_HK;
            } else if (persistLocale.startsWith(COUNTRY_ZH_HANS)) {
                prefCountry32 = COUNTRY_CN;
            } else {
                prefCountry32 = COUNTRY_TW;
            }
        }
        return prefCountry32;
    }

    /**
     * 缅甸语适配处理
     *
     * @param assetFolderName 源地址
     * @param language        语言
     * @return 适配后的寻址地址
     */
    private static String adapterBurmese(String assetFolderName, String language) {
        String assetFolder = assetFolderName;
        String script = Locale.getDefault().getScript();
        if (COUNTRY_QAAG.equals(script.toLowerCase(Locale.ENGLISH))) {
            if (COUNTRY_MY.equals(language)) {
                assetFolder = COUNTRY_MY_ZG;
            }
            if (COUNTRY_LOWERCASE_EN.equals(language)) {
                assetFolder = COUNTRY_LOWERCASE_EN_UK;
            }
        }
        return assetFolder;
    }

    /**
     * 获取包含指定html文件的目录名
     *
     * @param assetManager 资源管理器
     * @param language     语言
     * @param country      国家
     * @param fileName     文件名
     * @return 目录名
     */
    public static String getAssetFolderName(AssetManager assetManager, String language, String country, String fileName) {
        //拼接寻址地址
        String assetFolderName = language + (TextUtils.isEmpty(country) ? STRING_EMPTY : (SEPARATOR + country.toLowerCase(Locale.ENGLISH)));
        //检测寻址地址是否存在
        if (!isFileExist(assetManager, assetFolderName, fileName)) {

            //如果语言不等地址，则尝试获取语言路径是否存在
            if (!language.equalsIgnoreCase(assetFolderName) && isFileExist(assetManager, language, fileName)) {
                assetFolderName = language;
            } else {
                Log.i(TAG, "not transaction");
                assetFolderName = STRING_EMPTY;
            }
        }
        // A side effect on the shared locale; it uses the country as passed in, before
        // lowercasing, and is set even when the result is empty.
        sLocaleConfig = new Locale(language, country);
        return assetFolderName;
    }

    /**
     * 验证语言支持状态
     *
     * @param assetManager 语言相关资源管理器
     * @param language     语言
     * @param fileName     文件名称
     * @return true or false
     */
    public static boolean isFileExist(AssetManager assetManager, String language, String fileName) {
        if (assetManager == null || TextUtils.isEmpty(language) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        try {
            String[] files = assetManager.list(STRING_HTML + language);
            for (String file : files) {
                if (fileName.equals(file)) {
                    return true;
                }
            }
        } catch (IOException ioException) {
            Log.e(TAG, "isFileExist IOException");
        }
        return false;
    }

    /**
     * read html file content from assets.
     *
     * @param context  Context
     * @param fileName The file path to be searched for
     * @return Html file content
     */
    public static String getStringFromHtmlFile(Context context, String fileName) {
        String line;
        if (context == null || fileName == null) {
            return STRING_EMPTY;
        }
        InputStream is = null;
        InputStreamReader isReader = null;
        BufferedReader bReader = null;
        try {
            is = context.getAssets().open(fileName);
            isReader = new InputStreamReader(is, ENCODE_UTF8);
            bReader = new BufferedReader(isReader, READ_LINE_SIZE);
            StringBuilder stringBuffer = new StringBuilder(TEXT_STRING_BUFFER_DEFAULT_SIZE);
            while (true) {
                line = bReader.readLine();
                if (line == null) {
                    break;
                }
                boolean isStyle = false;
                // Only lines containing "<style" are dropped. Lines after it, including the one
                // with "</style", are still appended.
                if (!line.contains(STYLE_START)) {
                    isStyle = true;
                }

                //增加判断style标签
                if (isStyle) {
                    stringBuffer.append(line);
                    stringBuffer.append(System.lineSeparator());
                }
            }
            return stringBuffer.toString();
        } catch (FileNotFoundException fileNotFound) {
            Log.e(TAG, "No such file, please check!");
        } catch (IOException ioException) {
            Log.e(TAG, "Exception");
        } finally {
            // Readers are closed from the outermost wrapper inward; each close is done without
            // throwing, so one failure does not skip the rest.
            FileUtils.closeFileStreamNotThrow(bReader);
            FileUtils.closeFileStreamNotThrow(isReader);
            FileUtils.closeFileStreamNotThrow(is);
        }
        return STRING_EMPTY;
    }


    /**
     * set clickable to LinkURLSpanImpl.
     *
     * @param spanBuilder    The builder holding the span.
     * @param span           The url span to be replaced.
     * @param clickable      Whether the object can be clicked.
     * @param linksClickable Whether the link text is set to bold.
     */
    private static void setLinkClickable(
            final SpannableStringBuilder spanBuilder, final URLSpan span, final boolean clickable, boolean linksClickable) {
        int start = spanBuilder.getSpanStart(span);
        int end = spanBuilder.getSpanEnd(span);
        int flags = spanBuilder.getSpanFlags(span);
        if (span != null && span.getURL() != null) {
            final Uri uri = Uri.parse(span.getURL());
            ClickableSpan getClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The clickable flag is captured when the span is built, so a span created
                    // with false never opens anything.
                    startApp(clickable, widget, uri);
                }

                @Override
                public void updateDrawState(TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    // Keeps the link colour from the base class but removes the underline.
                    textPaint.setUnderlineText(false);
                }
            };
            spanBuilder.setSpan(getClickableSpan, start, end, flags);
        }
        if (linksClickable) {
            spanBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    private static void startApp(final boolean clickable, final View widget, final Uri uri) {
        if (clickable) {
            startDefaultApp(widget, uri);
        }
    }

    /**
     * Opens the URI with ACTION_VIEW. For http or https it pins com.android.browser when that app
     * is enabled. For mailto it prefers com.android.email, then com.hihonor.email. If neither is
     * enabled, the intent is left unpinned so the system picks a handler.
     */
    private static void startDefaultApp(View widget, Uri uri) {
        Context context = widget.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if ((TextUtils.equals(HTTP, uri.getScheme()) || TextUtils.equals(HTTPS, uri.getScheme()))
                && isPackageEnabled(context, ANDROID_BROWSER_PACKAGE_NAME)) {
            intent.setPackage(ANDROID_BROWSER_PACKAGE_NAME);
        }
        if (TextUtils.equals(MAILTO, uri.getScheme())) {
            if(isPackageEnabled(context, COM_ANDROID_EMAIL)){
                intent.setPackage(COM_ANDROID_EMAIL);
            } else if(isPackageEnabled(context, COM_HIHONOR_EMAIL)){
                intent.setPackage(COM_HIHONOR_EMAIL);
            } else {
                Log.i(TAG, "package name of email not exist");
            }
        }
        intent.setData(uri);
        try {
            // If no activity can take the intent, the exception is logged and the click does
            // nothing.
            context.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Log.w(TAG, "Actvity was not found for intent");
        }
    }

    /**
     * Returns false for a null context or a package that is not installed; otherwise it returns
     * the installed app's enabled flag.
     */
    private static boolean isPackageEnabled(final Context context, final String packageName) {
        if (context == null) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.w(TAG, "NameNotFoundException=");
            return false;
        }
    }

    /**
     * Determine whether it is China.
     *
     * @return boolean whether it is China region.
     */
    public static boolean isChinaArea() {
        // True only when the msc.config.optb property is exactly "156"; an unset property reads as
        // "0" and gives false.
        return ENCODE_CHINA_AREA.equals(SystemPropertiesEx.get(RO_CONFIG_HW_OPTB, STRING_ZERO));
    }

    /**
     * True when the package is installed and marked as a system app. A missing package is logged
     * and gives false.
     */
    private static boolean isCustomBrowserPreInstall(final Context context, final String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            if (isSystemAndUnRemovable(info)) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(TAG, "NameNotFoundException: ");
        }
        return false;
    }

    private static boolean isSystemAndUnRemovable(ApplicationInfo info) {
        // Only FLAG_SYSTEM is tested; no other flag changes the result.
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean isTablet() {
        // True only when ro.build.characteristics is exactly "tablet".
        return TABLET.equals(SystemPropertiesEx.get(RO_BUILD_CHARACTERISTICS, STRING_EMPTY));
    }

    /**
     * Replaces only the first literal match (no regex). For example, "?country=CN&x=1" with
     * "country=CN" replaced by "country=FR" gives "?country=FR&x=1". If there is no match, the
     * input is returned unchanged.
     */
    private static String replaceStrengthen(String obj, String oldChar, String newChar) {
        String string = obj;
        int beginIndex = string.indexOf(oldChar);
        int endIndex = string.length();
        if (beginIndex >= 0 && (beginIndex + oldChar.length()) <= endIndex) {
            string = string.substring(0, beginIndex) + newChar + string.substring(beginIndex + oldChar.length(), endIndex);
        }
        return string;
    }

    /**
     * get ConsumerUrL.
     *
     * @param context context
     * @return ConsumerUrL string.
     */
    public static String getConsumerUrL(Context context) {
        if (context == null) {
            return STRING_EMPTY;
        }
        // Turns persist.sys.locale into underscore form, e.g. "zh-Hant-TW" becomes "zh_Hant_TW".
        // For global builds the country comes from CountryUtils' privacy country; otherwise it is
        // the default Locale's country in upper case.
        String locale = SystemPropertiesEx.get(SYS_LOCAL_PROP_KEY, STRING_EMPTY);
        String country = CountryUtils.isGlobal() ? CountryUtils.getCountryPrivacy(context).getLocale()
                : Locale.getDefault().getCountry().toUpperCase(Locale.ENGLISH);
        locale = locale.replace(LANGUAGE_SEPARATOR, SEPARATOR);
        // The "consumerCnUrl" template is expected to contain "country=CN" and
        // "language=zh_Hans_CN". Each is swapped once, so with locale fr-FR and country FR the
        // result holds "country=FR" and "language=fr_FR". A null or empty template is returned as
        // is.
        String consumerUrL = UrlConfigUtils.getUrlFromAssetsByKey("consumerCnUrl");
        if (!TextUtils.isEmpty(consumerUrL)) {
            consumerUrL = replaceStrengthen(consumerUrL, COUNTRY_EQUAL_CN, COUNTRY_EQUAL + country);
            consumerUrL = replaceStrengthen(consumerUrL, LANGUAGE_EQUAL_ZH_HANS_CN, LANGUAGE_EQUAL + locale);
        }
        return consumerUrL;
    }

    /**
     * getSite.
     *
     * @return getSite string.
     */
    public static String getSite() {
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        String country = Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
        String site;
        if (!language.equalsIgnoreCase(COUNTRY_LOWERCASE_EN) || COUNTRY_LOWERCASE_UK.equalsIgnoreCase(country)) {
            if (COUNTRY_LOWERCASE_BE.equalsIgnoreCase(country)
                    || COUNTRY_LOWERCASE_CH.equalsIgnoreCase(country)
                    || COUNTRY_LOWERCASE_CA.equalsIgnoreCase(country)) {
                if (COUNTRY_LOWERCASE_FR.equalsIgnoreCase(language)) {
                    site = country + LANGUAGE_SEPARATOR + language;
                } else {
                    site = country;
                }
            } else {
                site = getOtherSite(language, country);
            }
        } else {
            site = language;
        }
        return site;
    }

    /**
     * For sa, ae and kw, English gives "sa-en" and other languages give "sa". For levant, only
     * Arabic adds "-ar". For et, the language is always added, e.g. "et-am". For latin, only
     * English adds "-en". Any other country returns the country code alone, e.g. "de".
     */
    private static String getOtherSite(String language, String country) {
        String site;
        if (COUNTRY_LOWERCASE_SA.equalsIgnoreCase(country)
                || COUNTRY_LOWERCASE_AE.equalsIgnoreCase(country)
                || COUNTRY_LOWERCASE_KW.equalsIgnoreCase(country)) {
            site = language.equalsIgnoreCase(COUNTRY_LOWERCASE_EN) ? (country + LANGUAGE_SEPARATOR + language) : country;
        } else if (COUNTRY_LEVANT.equalsIgnoreCase(country)) {
            //levant 阿拉伯语需要携带语言 levant-ar
            site = COUNTRY_LOWERCASE_AR.equalsIgnoreCase(language) ? (country + LANGUAGE_SEPARATOR + language) : country;
        } else if (COUNTRY_LOWERCASE_ET.equalsIgnoreCase(country)) {
            //et 区域始终携带语言
            site = country + LANGUAGE_SEPARATOR + language;
        } else if (COUNTRY_LOWERCASE_LATIN.equalsIgnoreCase(country)) {
            //latin 区域英语需要携带语言 latin-en
            site = language.equalsIgnoreCase(COUNTRY_LOWERCASE_EN) ? (country + LANGUAGE_SEPARATOR + language) : country;
        } else {
            site = country;
        }
        return site;
    }

    /**
     * Reads a JSON string from CountryUtils and takes its "locale" field if it is a String. A
     * parse error or a missing key throws JSONException, which is caught. In every failure or
     * empty case it falls back to the default Locale's country, e.g. "FR".
     */
    private static String getLocale(Context context) {
        String countryCodeByLocation = CountryUtils.getCountryCode(context);
        String locale = "";
        try {
            JSONObject jsonObject = new JSONObject(countryCodeByLocation);
            Object jsonValue = jsonObject.get("locale");
            if (jsonValue instanceof String) {
                locale = (String) jsonValue;
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        if (TextUtils.isEmpty(locale)) {
            locale = Locale.getDefault().getCountry();
        }
        return locale;
    }

    /**
     * Is the content hidden.
     *
     * @param context context
     * @return boolean
     */
    public static boolean isHideArea(Context context) {
        // True when the lowercased locale is one of the entries in the privacy_ap string array.
        String locale = getLocale(context);
        ArrayList<String> asianAffricLatnArea = new ArrayList<>(Arrays.asList(context.getResources()
                .getStringArray(R.array.privacy_ap)));
        return asianAffricLatnArea.contains(locale.toLowerCase());
    }

    /**
     * Selects the region list by showType; "privacy_ap|privacy_ru" merges both lists into a
     * mutable copy. An unknown type gives an empty list, so the result is false. showType must not
     * be null, because a switch on a null String throws NullPointerException.
     */
    public static boolean isShowArea(Context context, String showType) {
        List<String> targetArea;
        String locale = getLocale(context);
        switch (showType) {
            case EUROPE:
                targetArea = Arrays.asList(context.getResources().getStringArray(R.array.privacy_eu));
                break;
            case ASIAN_AFRICAN_LATIN:
                targetArea = Arrays.asList(context.getResources().getStringArray(R.array.privacy_ap));
                break;
            case RUSSIA:
                targetArea = Arrays.asList(context.getResources().getStringArray(R.array.privacy_ru));
                break;
            case AP_OR_RU:
                targetArea = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.privacy_ru)));
                targetArea.addAll(Arrays.asList(context.getResources().getStringArray(R.array.privacy_ap)));
                break;
            default:
                targetArea = new ArrayList<>();
                break;
        }
        return targetArea.contains(locale.toLowerCase());
    }
}
