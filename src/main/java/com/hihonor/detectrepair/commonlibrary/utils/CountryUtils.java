package com.hihonor.detectrepair.commonlibrary.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.Utils;
import com.hihonor.detectrepair.commonlibrary.utils.control.AreaEnum;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Country and area of the phone: the China or global version, country code and language.
 */
public final class CountryUtils {
    private static final String TAG = "CountryUtils";

    private static final String PROP_OPTA = "msc.config.opta";

    private static final String PROP_OPTB = "msc.config.optb";

    private static final String KEY_LOCALE = "locale";

    private static final String USER_BUILD = "user";

    private CountryUtils() {
    }

    /**
     * Gets the area code A of the build.
     *
     * @return code, "" when not set
     */
    public static String getOPTA() {
        return SystemPropertiesEx.get(PROP_OPTA, "");
    }

    /**
     * Gets the area code B (the country) of the build.
     *
     * @return code, "" when not set
     */
    public static String getOPTB() {
        return SystemPropertiesEx.get(PROP_OPTB, "");
    }

    /**
     * Tells whether this is a global build, i.e. not a China one.
     *
     * @return true for a global build
     */
    public static boolean isGlobal() {
        return !AreaEnum.CHINA.matchOptb(getOPTB());
    }

    /**
     * Tells whether the build is a test (not a user) build, whose reports go to the test side.
     *
     * @return true for a test build
     */
    public static boolean isTestMode() {
        return !USER_BUILD.equals(Build.TYPE);
    }

    /**
     * Gets the country of the phone, from the network or else from the language setting, as a
     * JSON object string: {"locale":"FR"}.
     *
     * @param context context
     * @return the JSON string
     */
    public static String getCountryCode(Context context) {
        String country = "";
        if (context != null) {
            TelephonyManager manager = Utils.safeTypeConvert(
                    context.getSystemService(Context.TELEPHONY_SERVICE), TelephonyManager.class).orElse(null);
            if (manager != null) {
                country = manager.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_LOCALE, country.toUpperCase(Locale.ENGLISH));
        } catch (JSONException e) {
            Log.e(TAG, "put locale failed");
        }
        return object.toString();
    }

    /**
     * Gets who handles personal data in the phone's country. This build knows no company by
     * country, so only the country is set.
     *
     * @param context context
     * @return the record
     */
    public static CountryPrivacyRecord getCountryPrivacy(Context context) {
        String country = "";
        try {
            country = new JSONObject(getCountryCode(context)).optString(KEY_LOCALE);
        } catch (JSONException e) {
            Log.e(TAG, "read locale failed");
        }
        return new CountryPrivacyRecord("", "", country);
    }

    /**
     * Gets the language of the user interface as a tag, e.g. "fr-FR".
     *
     * @param context context
     * @return language tag
     */
    public static String getLanguage(Context context) {
        return getLocale(context).toLanguageTag();
    }

    /**
     * Gets the percent sign of the user's language.
     *
     * @param context context
     * @return percent sign
     */
    public static String getPercentString(Context context) {
        return String.valueOf(DecimalFormatSymbols.getInstance(getLocale(context)).getPercent());
    }

    private static Locale getLocale(Context context) {
        if (context == null) {
            return Locale.getDefault();
        }
        return context.getResources().getConfiguration().getLocales().get(0);
    }
}
