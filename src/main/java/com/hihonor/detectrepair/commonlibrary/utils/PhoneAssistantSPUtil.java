package com.hihonor.detectrepair.commonlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.detectrepair.commonlibrary.saveresult.WhitelistItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a detection started from the phone assistant keeps in the preferences: that it came from
 * there, and the repairs the assistant offers for its results.
 */
public final class PhoneAssistantSPUtil {
    private static final String TAG = "PhoneAssistantSPUtil";

    private static final String PREFERENCES_NAME = "phone_assistant_preferences";

    private static final String KEY_FROM_PHONE_ASSISTANT = "from_phone_assistant";

    private static final String KEY_CUSTOM_REPAIR = "custom_repair";

    private PhoneAssistantSPUtil() {
    }

    /**
     * Tells whether the current detection was started from the phone assistant.
     *
     * @return true when it was
     */
    public static boolean getFromPhoneAssistant() {
        SharedPreferences preferences = getPreferences();
        return preferences != null && preferences.getBoolean(KEY_FROM_PHONE_ASSISTANT, false);
    }

    /**
     * Marks whether the current detection was started from the phone assistant.
     *
     * @param isFromPhoneAssistant true when it was
     */
    public static void setFromPhoneAssistant(boolean isFromPhoneAssistant) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_FROM_PHONE_ASSISTANT, isFromPhoneAssistant).apply();
        }
    }

    /**
     * Keeps the repairs offered for the results, as a JSON array of their fields.
     *
     * @param items repairs
     */
    public static void setCustomRepair(List<WhitelistItem> items) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null || items == null) {
            return;
        }
        JSONArray array = new JSONArray();
        try {
            for (WhitelistItem item : items) {
                array.put(new JSONObject()
                        .put("id", item.getId())
                        .put("handleType", item.getHandleType())
                        .put("handleAction", item.getHandleAction())
                        .put("clickMore", item.getClickMore()));
            }
        } catch (JSONException e) {
            Log.e(TAG, "custom repair to json failed");
            return;
        }
        preferences.edit().putString(KEY_CUSTOM_REPAIR, array.toString()).apply();
    }

    private static SharedPreferences getPreferences() {
        Context context = BaseApplication.getAppContext();
        return context == null ? null : context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
