/*
 * Builds the privacy-policy content and the behaviour around it. On construction it picks the
 * global or domestic policy asset according to CountryUtils.isGlobal, has PolicyLoader parse that
 * asset into a list of PolicyTextViewData, and checks whether the device is in startup guide mode.
 * That one flag drives two paths. Outside guide mode, the see-more link opens another app's
 * activity and the system bars are left alone. In guide mode, the link is hidden, and setSystemBar
 * disables the status bar and hides the system bars until setEnableStatusBarStatus is called.
 * Localized strings come from a locale chosen by checkLanguage, not straight from the app
 * configuration.
 */
package com.hihonor.detectrepair.remotediagnosis.ui.policy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.detectrepair.detectionengine.common.DetectHelper;
import com.hihonor.detectrepair.remotediagnosis.R;
import com.hihonor.detectrepair.remotediagnosis.utils.HtmlUtils;
import com.hihonor.detectrepair.remotediagnosis.utils.PrivacyPolicyUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Privacy policy control class
 */
public class PolicyContorl {
    private static final String TAG = "PolicyContorl";
    private static final String DATA_AND_PRIVACY_PACKAGE_NAME = "com.hihonor.systemmanager";
    private static final String DATA_AND_PRIVACY_CALSS_NAME =
            "com.hihonor.dataprivacycenter.MainActivity";
    private static final String PRIVATE_POLICY_HTML = "privacy_policy.html";
    private static final String PRIVATE_GLOBAL_POLICY_HTML = "privacy_global_policy.html";
    private static final String DATE = "2021-09-30";
    private static final String COUNTRY_SR = "sr";
    private static final String COUNTRY_MY = "my";
    private static final String COUNTRY_ES = "es";
    private static final String COUNTRY_EQUAL = "country=";
    private static final String LANGUAGE_BD = "bd";
    private static final String LANGUAGE_IN = "in";
    private static final String LANGUAGE_EQUAL = "&language=";
    private static final String LANGUAGE_BN = "bn";
    private static final String LANGUAGE_GB = "gb";
    private static final String LANGUAGE_EN = "en";
    private static final String LANGUAGE_ES = "es";
    private static final String LANGUAGE_ID = "id";
    private static final String LANGUAGE_JV = "jv";
    private static final String SANS_MEDIUM = "sans-serif-medium";
    private static final String LANGUAGE_ZH_HANT = "zh-Hant-";
    private static final String HTML = "html/";
    private static final String FILE_SEPARATOR = "/";
    private static final String LEFT_PARENTHESES = "(";
    private static final String RIGHT_PARENTHESES = ")";
    private static final String EMPTY_STRING = "";
    private static final String PRIVACY_POLICY_UPDATE_FORMAT = "yyyy-MM-dd";
    private static final String LANGUAGE_ZH = "zh";
    private static final String LANGUAGE_HK = "HK";
    private static final String LANGUAGE_TW = "TW";
    private static final String LANGUAGE_MO = "MO";
    private Context mContext;
    /**
     * True means the see-more link is shown and the system bars are untouched; initData replaces
     * this default with the inverse of the startup guide check.
     */
    private boolean mIsOpenSeeMore = true;
    private PrivacyPolicyUtil policyUtil = new PrivacyPolicyUtil();
    private List<PolicyTextViewData> mTextViewData;
    private PolicyLoader mLoader;

    /**
     * Construction
     *
     * @param context Context
     */
    public PolicyContorl(@NonNull Context context) {
        mContext = context;
        // The asset is read and parsed synchronously here, so getTextViews has its result as soon
        // as the constructor returns.
        initData();
    }

    /**
     * Data Initialization
     */
    private void initData() {
        mLoader = new PolicyLoader(mContext);
        String path = CountryUtils.isGlobal() ? PRIVATE_GLOBAL_POLICY_HTML : PRIVATE_POLICY_HTML;
        path = HtmlUtils.getAssetPath(mContext, path, false);
        mLoader.loaderXml(path);
        // If the resolved path is empty, loaderXml returns without parsing and this list stays
        // null, so getTextViews can return null.
        mTextViewData = mLoader.getTextViewData();
        obtainOobeMode();
    }

    /**
     * Obtain OOBE show mode
     */
    private void obtainOobeMode() {
        mIsOpenSeeMore = !policyUtil.isStartupGuideMode(mContext);
    }

    /**
     * Returns true for language "bn" (exact case) with country "bd" (any case), or for country
     * "in" whatever the language.
     */
    private boolean needUseEnLanguage(String country, String language) {
        if (LANGUAGE_BN.equals(language) && LANGUAGE_BD.equalsIgnoreCase(country)) {
            return true;
        }
        if (LANGUAGE_IN.equalsIgnoreCase(country)) {
            return true;
        }
        return false;
    }

    /**
     * 获取文本控件数据
     *
     * @return 控件列表
     */
    public List<PolicyTextViewData> getTextViews() {
        return mTextViewData;
    }

    /**
     * Check language
     *
     * @return Locale
     */
    public Locale checkLanguage() {
        String language;
        // The language comes first from the stored "langCode" preference, then from the default
        // locale's language in lower case.
        SharedPreferences preferences = mContext.getSharedPreferences("languageConfig", Context.MODE_PRIVATE);
        if (preferences != null) {
            language = preferences.getString("langCode", "");
            if (TextUtils.isEmpty(language)) {
                language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
            }
        } else {
            language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        }
        // A stored or default language of "jv" is served with the "in" locale.
        if (LANGUAGE_JV.toLowerCase(Locale.ENGLISH).equals(language)) {
            return new Locale(LANGUAGE_IN);
        }
        // The Spanish list is checked before the English one, so a code present in both yields
        // Spanish. Array entries are lower-cased before comparing, but the stored preference is
        // compared as stored, so "ES" saved in preferences would not match.
        String[] localeString = mContext.getResources().getStringArray(R.array.match_language_es);
        for (String locale : localeString) {
            if (language.equals(locale.toLowerCase(Locale.ENGLISH))) {
                return new Locale(LANGUAGE_ES);
            }
        }
        localeString = mContext.getResources().getStringArray(R.array.match_language_en);
        for (String locale : localeString) {
            if (language.equals(locale.toLowerCase(Locale.ENGLISH))) {
                return new Locale(LANGUAGE_EN);
            }
        }
        // When no mapping matches, the full default locale, country included, is used.
        return Locale.getDefault();
    }

    /**
     * 根据当前国家及语言，匹配上对应语言的String
     *
     * @param stringId 要获取的string id
     * @param config 配置
     * @return 匹配结果
     */
    public String matchLocaleString(int stringId, @NonNull Configuration config) {
        // Copies the caller's configuration so that only the locale changes and the passed object
        // is left as it was.
        Configuration localeConfig = new Configuration(config);
        localeConfig.setLocale(checkLanguage());
        // A new configuration context is built on every call, so each lookup resolves the string
        // in the locale from checkLanguage.
        Context context = mContext.createConfigurationContext(localeConfig);
        return context.getString(stringId);
    }

    /**
     * Set see more Ui
     *
     * @param textView TextView
     */
    public void setSeeMoreView(@NonNull TextView textView) {
        textView.setText(matchLocaleString(R.string.rd_service_see_more,
            mContext.getResources().getConfiguration()));
        // The label text is set even when the view is then hidden; the click handler is attached
        // only outside guide mode on API 29 and above.
        if (mIsOpenSeeMore && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            textView.setOnClickListener((view) -> {
                Intent intent = new Intent();
                intent.setClassName(DATA_AND_PRIVACY_PACKAGE_NAME, DATA_AND_PRIVACY_CALSS_NAME);
                try {
                    // Explicit component launch; if that activity is not installed, the exception
                    // is logged and the click does nothing.
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "activity not found");
                }
            });
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置更新日期
     *
     * @param textView view
     * @return 日期
     */
    public String setDateString(TextView textView) {
        // Parses the fixed update-date constant; the pattern is numeric, so the default locale
        // does not affect parsing.
        SimpleDateFormat sdf = new SimpleDateFormat(PRIVACY_POLICY_UPDATE_FORMAT);
        Date date = null;
        try {
            date = sdf.parse(DATE);
        } catch (ParseException e) {
            Log.e(TAG, "ParseException");
        }
        String dateString = EMPTY_STRING;
        // On a parse failure the method returns an empty string and leaves the view untouched.
        if (date != null) {
            // Formats in long date style in the locale from checkLanguage, so the date matches the
            // language of the sentence around it.
            dateString = DateFormat.getDateInstance(DateFormat.LONG, checkLanguage()).format(date);
            String contentOnUpdate = matchLocaleString(R.string.rd_service_update_data,
                mContext.getResources().getConfiguration());
            // The resource string is a format template whose placeholder receives the already
            // formatted date; Locale.ROOT keeps the substitution itself locale-neutral.
            contentOnUpdate = String.format(Locale.ROOT, contentOnUpdate, dateString);
            if (textView != null) {
                textView.setText(contentOnUpdate);
            }
        }
        // Returns only the formatted date, not the full sentence set on the view.
        return dateString;
    }

    /**
     * 获取是否打开查看更多
     *
     * @return true，表示打开查看更多控件，false，不打开查看更多控件
     */
    public boolean hadOpenSeeMore() {
        return mIsOpenSeeMore;
    }

    /**
     * Set systems bar status
     *
     * @param window Window
     */
    public void setSystemBar(Window window) {
        // Only guide mode changes the bars; outside it this method does nothing.
        if (mIsOpenSeeMore) {
            Log.i(TAG, "not found oobe mode");
            return;
        }
        if (window == null) {
            Log.e(TAG, "window is null");
            return;
        }
        // The status bar is disabled through the context first, then the window's bars are hidden
        // and a window flag is added; setEnableStatusBarStatus re-enables only the status bar.
        policyUtil.disableStatusBar(mContext);
        policyUtil.hideSystemBars(window);
        DetectHelper.addHwWindowFlag(window, false);
    }

    /**
     * Set enable status bar
     */
    public void setEnableStatusBarStatus() {
        // Runs unconditionally, unlike setSystemBar, so calling it outside guide mode still
        // re-enables the status bar.
        policyUtil.enableStatusBar(mContext);
    }

    /**
     * 判断当前国家，然后添加地址
     *
     * @param text 内容
     * @param url 网址
     * @param content 增加
     * @return 返回值
     */
    public String addUrlString(String text, String url, String content) {
        String insertUrl = url;
        // Non-global builds fall back to HtmlUtils.getConsumerUrL when url is empty; global builds
        // use url as given, even if empty.
        if (!CountryUtils.isGlobal()) {
            insertUrl = HtmlUtils.getConsumerUrL(mContext);
            if (!TextUtils.isEmpty(url)) {
                insertUrl = url;
            }
        }
        // The text comes back unchanged when it is empty or when no URL was chosen.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(insertUrl)) {
            return text;
        }
        String addUrl = content + LEFT_PARENTHESES + insertUrl + RIGHT_PARENTHESES;
        // replaceFirst treats content as a regular expression and changes only its first match:
        // text "read Terms now", content "Terms" and URL "u" give "read Terms(u) now".
        text = text.replaceFirst(content, addUrl);
        return text;
    }
}
