/*
 * Debug log under the "downloader" tag; a null message is logged as "null".
 */
package com.dalvino.downloader.util;

import android.util.Log;

public class LogUtil {

    public static void log(String msg) {
        Log.d("downloader", String.valueOf(msg));
    }
}
