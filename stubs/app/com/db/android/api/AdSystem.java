package com.db.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the TV ad SDK's entry point (an ad service, not rebuilt here): init only
 * records that the ad system was started with the app's key.
 */
public class AdSystem {
    private static AdSystem instance;

    private AdSystem() {
    }

    public static synchronized AdSystem getInstance(Context context) {
        if (instance == null) {
            instance = new AdSystem();
        }
        return instance;
    }

    public void init(String appKey, String appSecret) {
        Log.i("AdSystem", "init " + appKey);
    }
}
