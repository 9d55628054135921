package com.dalsaria.msg.push.helper;

import android.os.Build;

/**
 * Stand-in for the push library's device helper (not served here): the device's model name.
 */
public class Tool {

    public static String getDeviceName() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }
}
