/*
 * Forwards each message to android.util.Log at the same level, prefixing the tag with
 * "DetectRepair_" so all app lines share one filter; String.valueOf turns a null message into the
 * text "null".
 */
package com.hihonor.detectrepair.commonlibrary;

/**
 * Log of the app: every line goes to android.util.Log under one app prefix.
 */
public final class Log {
    private static final String PREFIX = "DetectRepair_";

    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(PREFIX + tag, String.valueOf(msg));
    }
}
