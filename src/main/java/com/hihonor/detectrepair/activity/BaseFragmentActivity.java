/*
 * Base activity that locks every screen to portrait at creation and, on each resume, reapplies the
 * language stored in the private "languageConfig" preferences.
 */
package com.hihonor.detectrepair.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.hihonor.detectrepair.commonlibrary.utils.LanguageUtil;

/**
 * BaseFragmentActivity
 */
public class BaseFragmentActivity extends FragmentActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, a language saved while another screen was in front
        // takes effect when this one returns.
        changeLanguage();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void changeLanguage() {
        // 使用内部自己保存的配置文件区修改语音
        SharedPreferences preferences = getSharedPreferences("languageConfig", MODE_PRIVATE);
        if (preferences != null) {
            String langCode = preferences.getString("langCode", "");
            String countryCode = preferences.getString("countryCode", "");
            // Both codes must be non-empty. If either is missing, for example langCode "en" with
            // no countryCode, the default language is restored instead.
            if ((!TextUtils.isEmpty(langCode)) && (!TextUtils.isEmpty(countryCode))) {
                LanguageUtil.changeLanguage(this, langCode, countryCode, null);
            } else {
                LanguageUtil.resetDefaultLanguage(this);
            }
        }
    }
}
