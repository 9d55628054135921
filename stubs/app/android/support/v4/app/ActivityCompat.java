package android.support.v4.app;

import android.app.Activity;
import android.os.Build;

/**
 * Stand-in for the Android support library's ActivityCompat (not served here): the one member the
 * app calls, handed to the platform where it has runtime permissions.
 */
public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
