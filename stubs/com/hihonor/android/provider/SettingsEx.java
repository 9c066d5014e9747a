// Stand-in for the maker's framework class com.hihonor.android.provider.SettingsEx; only the
// members this app calls, the names of android.provider.Settings.Global.
package com.hihonor.android.provider;

import android.provider.Settings;

public class SettingsEx {
    public static final class Global {
        public static String getZen_Mode() {
            return Settings.Global.ZEN_MODE;
        }

        public static int getZenModeOff() {
            return Settings.Global.ZEN_MODE_OFF;
        }
    }
}
