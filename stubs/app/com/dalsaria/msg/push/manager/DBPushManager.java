package com.dalsaria.msg.push.manager;

import android.app.Activity;
import android.util.Log;

/**
 * Plain stand-in for the message push manager (a push service, not rebuilt here): records the
 * activity start.
 */
public class DBPushManager {
    private static final DBPushManager instance = new DBPushManager();

    public static DBPushManager get() {
        return instance;
    }

    public void onActivityStart(Activity activity) {
        Log.i("DBPushManager", "onActivityStart " + activity.getClass().getName());
    }
}
