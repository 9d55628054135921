/*
 * Error logging that stays silent until setDebug(true). The flag is static, so it holds for the
 * whole process.
 */
package com.norsavan.rubbish.view.cleanEnd.util;

import android.util.Log;

public class LogUtil {
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void e(String tag, String msg) {
        if (debug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
