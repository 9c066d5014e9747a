// Stand-in for the maker's framework class com.hihonor.android.fsm.HwFoldScreenManagerEx; only the
// members this app calls. Plain Android has no fold-screen manager: the device is not foldable and
// always shows its full screen (mode 1).
package com.hihonor.android.fsm;

public class HwFoldScreenManagerEx {
    private static final int DISPLAY_MODE_FULL = 1;

    public static boolean isFoldable() {
        return false;
    }

    public static int getDisplayMode() {
        return DISPLAY_MODE_FULL;
    }
}
