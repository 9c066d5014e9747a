/*
 * Applies a requested language and country to the app and stores both codes in the private
 * "languageConfig" preferences. The pair arrives through the constructor and takes effect only
 * when doProcess runs.
 */
package com.hihonor.detectrepair.detectionengine.support.preprogress;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hihonor.detectrepair.commonlibrary.utils.LanguageUtil;

public class LanguageProcess implements Preprogress {
    private Context mContext;

    private String mLanguage;

    private String mCountry;

    public LanguageProcess(Context context, String language, String country) {
        this.mLanguage = language;
        this.mCountry = country;
        this.mContext = context;
    }

    @Override
    public void doProcess() {
        SharedPreferences.Editor srpEditor = mContext.getSharedPreferences("languageConfig",
                Context.MODE_PRIVATE).edit();
        // Both codes must be non-empty. If either is missing, nothing is changed or written, and
        // the editor obtained above is simply dropped.
        if (!TextUtils.isEmpty(mLanguage) && !TextUtils.isEmpty(mCountry)) {
            LanguageUtil.changeLanguage(mContext, mLanguage, mCountry, null);
            srpEditor.putString("langCode", mLanguage);
            srpEditor.putString("countryCode", mCountry);
            srpEditor.commit();
        }
    }
}
