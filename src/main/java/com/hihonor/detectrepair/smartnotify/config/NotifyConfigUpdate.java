/*
 * Stores one string in a private SharedPreferences file and reads it back; both accessors open the
 * same file by name on each call.
 */
package com.hihonor.detectrepair.smartnotify.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 智能提醒的本地状态：最近一次USB进液消息的类型("0"~"3")
 */
public class NotifyConfigUpdate {
    private static final String PREFS_NAME = "smart_notify_config";

    private static final String KEY_USB_LIQUID_STATE = "usb_liquid_state";

    private NotifyConfigUpdate() {
    }

    /**
     * 读取保存的USB进液状态
     *
     * @param context 上下文
     * @return 状态，未保存时为空串
     */
    public static String getUsbLiquidState(Context context) {
        return getPrefs(context).getString(KEY_USB_LIQUID_STATE, "");
    }

    /**
     * 保存USB进液状态
     *
     * @param context 上下文
     * @param state 状态
     */
    public static void setUsbLiquidState(Context context, String state) {
        // apply writes to disk in the background, but a read right after in the same process
        // already sees the new value in memory.
        getPrefs(context).edit().putString(KEY_USB_LIQUID_STATE, state).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
