/*
 * Reads device and package facts. Every package lookup goes through getPackageInfo, which turns a
 * missing package into null, so callers get 0 or an empty string instead of an exception.
 */
package com.norsavan.rubbish.view.cleanEnd.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class PackageUtil {

    /**
     * 设备型号，不为null
     */
    public static String getDeviceName() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /**
     * 已安装应用的versionCode，未安装为0
     */
    public static int getverCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? 0 : info.versionCode;
    }

    public static String getSDKRelease() {
        // The user-visible Android release string, such as "9".
        return Build.VERSION.RELEASE;
    }

    public static String getClientVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        // Reads this app's own versionName, using the same lookup as getverCode.
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
