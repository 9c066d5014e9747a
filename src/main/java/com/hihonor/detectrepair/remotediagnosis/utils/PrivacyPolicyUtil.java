/*
 * Controls system UI for a screen shown while device setup is unfinished. It detects that state,
 * blocks or restores status bar expansion through a status bar manager, and hides the system bars
 * on a window. The class keeps no state. disableStatusBar and enableStatusBar are meant to be
 * paired, since enable passes the no-flags value that clears the earlier disable.
 */
package com.hihonor.detectrepair.remotediagnosis.utils;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import com.hihonor.android.app.StatusBarManagerEx;

/**
 * 隐私政策页面的系统界面控制：开机向导中禁用状态栏并隐藏系统栏
 */
public class PrivacyPolicyUtil {
    private static final int DISABLE_EXPAND = 0x00010000;

    private static final int DISABLE_NONE = 0;

    /**
     * 是否处于开机向导（用户设置未完成）
     *
     * @param context 上下文
     * @return true in the startup guide
     */
    public boolean isStartupGuideMode(Context context) {
        if (context == null) {
            return false;
        }
        // Either setting reading 0 counts as unfinished setup; a missing setting defaults to 1, so
        // its absence means setup is done.
        return Settings.Secure.getInt(context.getContentResolver(), "user_setup_complete", 1) == 0
            || Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1) == 0;
    }

    /**
     * 禁止下拉状态栏
     *
     * @param context 上下文
     */
    public void disableStatusBar(Context context) {
        // A new manager is made on each call; the flag value is passed through as is.
        new StatusBarManagerEx().disable(context, DISABLE_EXPAND);
    }

    /**
     * 恢复状态栏
     *
     * @param context 上下文
     */
    public void enableStatusBar(Context context) {
        new StatusBarManagerEx().disable(context, DISABLE_NONE);
    }

    /**
     * 隐藏系统栏
     *
     * @param window 窗口
     */
    @SuppressWarnings("deprecation")
    public void hideSystemBars(Window window) {
        if (window == null) {
            return;
        }
        // Sticky immersive mode lets a swipe show the bars briefly without clearing these flags.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
