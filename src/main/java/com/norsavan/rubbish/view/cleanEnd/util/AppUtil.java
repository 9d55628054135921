/*
 * Helpers for the recommended-app list: marking entries as installed, starting an installed app,
 * and passing a downloaded APK to the system installer. disposeList returns a new list that holds
 * the same bean objects, changed in place.
 */
package com.norsavan.rubbish.view.cleanEnd.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dalsaria.update.util.ApkInstaller;
import com.norsavan.rubbish.view.cleanEnd.bean.RecommendAppBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppUtil {
    /**
     * 推荐列表最多显示的个数
     */
    public static final int MAX_LIST_SIZE = 6;

    /**
     * 标记已安装的应用；结果不为null
     */
    public static List<RecommendAppBean.ApplistBean> disposeList(Context context, List<RecommendAppBean.ApplistBean> list) {
        List<RecommendAppBean.ApplistBean> result = new ArrayList<>();
        // A null input gives an empty list, so callers never get null.
        if (list == null) {
            return result;
        }
        PackageManager pm = context.getPackageManager();
        for (RecommendAppBean.ApplistBean bean : list) {
            try {
                // Any exception, such as a missing package or a null name, marks the app as not
                // installed.
                pm.getPackageInfo(bean.getPackname(), 0);
                bean.setInstall(true);
            } catch (Exception e) {
                bean.setInstall(false);
            }
            result.add(bean);
        }
        return result;
    }

    /**
     * 打开已安装的应用
     */
    public static void runApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        // The TV (leanback) launcher entry comes first, then the normal one. If the app has
        // neither, nothing starts.
        Intent intent = pm.getLeanbackLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = pm.getLaunchIntentForPackage(packageName);
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 调用系统安装器安装apk
     */
    public static void install(Context context, String apkPath) {
        // The path is wrapped in a File for ApkInstaller, which starts the installer as a new
        // task.
        ApkInstaller.install(context, new File(apkPath));
    }
}
