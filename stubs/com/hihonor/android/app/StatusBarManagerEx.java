// Stand-in for the maker's framework class com.hihonor.android.app.StatusBarManagerEx; only the
// members this app calls, over android.app.StatusBarManager.
package com.hihonor.android.app;

import android.app.StatusBarManager;
import android.content.Context;
import android.util.Log;

public class StatusBarManagerEx {
    private static final String TAG = "StatusBarManagerEx";

    public StatusBarManagerEx() {
    }

    /** Disables the status bar features in flags (0 restores them). */
    public void disable(Context context, int flags) {
        Object service = context == null ? null : context.getSystemService(Context.STATUS_BAR_SERVICE);
        if (!(service instanceof StatusBarManager)) {
            return;
        }
        try {
            ((StatusBarManager) service).disable(flags);
        } catch (SecurityException e) {
            Log.w(TAG, "disable not permitted");
        }
    }
}
