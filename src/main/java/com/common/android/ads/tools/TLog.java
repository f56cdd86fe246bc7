package com.common.android.ads.tools;

import android.util.Log;

/**
 * Logging of the SDK. Debug and info lines are written only in debug mode; errors always.
 */
public class TLog {
    private static boolean bDebug = true;

    public static void setDebug(boolean debug) {
        bDebug = debug;
    }

    public static void d(String tag, String msg) {
        if (bDebug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (bDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
