// Stand-in for the maker's framework class com.hihonor.android.telephony.SmsApplicationEx; only the
// members this app calls, answered by android.provider.Telephony.Sms.
package com.hihonor.android.telephony;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Telephony;

public class SmsApplicationEx {
    /** The default messaging app (package only, the class is left empty), or null when none is set. */
    public static ComponentName getDefaultMmsApplication(Context context, boolean updateIfNeeded) {
        String pkg = context == null ? null : Telephony.Sms.getDefaultSmsPackage(context);
        return pkg == null ? null : new ComponentName(pkg, "");
    }
}
