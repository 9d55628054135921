package dalsaria.hangzhou.youmengpushhelper.push;

import android.app.Activity;
import android.util.Log;

/**
 * Plain stand-in for the push helper (a push service, not rebuilt here): records the app start.
 */
public class PushHelper {
    private static final PushHelper instance = new PushHelper();

    public static PushHelper getInstance() {
        return instance;
    }

    public void onAppStart(Activity activity) {
        Log.i("PushHelper", "onAppStart " + activity.getClass().getName());
    }
}
