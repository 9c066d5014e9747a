// Stand-in for the maker's framework class com.hihonor.android.app.HiLog; only the members this
// app calls, written to android.util.Log.
package com.hihonor.android.app;

import android.util.Log;

import java.util.Arrays;

public class HiLog {
    /** Writes an audit record; returns the byte count android.util.Log reports. */
    public static int authPrintf(HiLogLabel label, String tag, String table, String process,
            String func, String format, Object... args) {
        String argText = (args == null || args.length == 0) ? "" : " " + Arrays.toString(args);
        return Log.println(Log.INFO, tag,
                "[" + table + "][" + process + "][" + func + "] " + format + argText);
    }
}
