/*
 * Wraps the support library's permission check and request; each request takes a new request code
 * from a shared counter that starts at 1.
 */
package com.norsavan.rubbish.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.concurrent.atomic.AtomicInteger;

public class PermissionUtil {
    private static final AtomicInteger atomicInteger = new AtomicInteger(0);

    /**
     * @param permission 指定的权限 eg  Manifest.permission.READ_EXTERNAL_STORAGE
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean requestPermission(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, atomicInteger.incrementAndGet());
        // Returns true whatever the user grants; the outcome arrives only through the activity's
        // permission-result callback.
        return true;
    }
}
