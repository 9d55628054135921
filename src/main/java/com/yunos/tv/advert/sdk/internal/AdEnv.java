/*
 * Holds the ad SDK's process-wide environment in a lazily created singleton. It stores an Android
 * Context, a private data directory, the cache directory and the screen size, and picks the API
 * gateway from a system property. init must run before the file helpers and getContext give useful
 * results. Until then the directories are null, so getDataFile and getCacheFile return a bare
 * relative path. The screen size keeps its 720/1080 defaults.
 */
package com.yunos.tv.advert.sdk.internal;

import android.content.Context;
import android.view.WindowManager;

import com.yunos.tv.advert.sdk.log.AdLog;
import com.yunos.tv.advert.sdk.utils.Platform;

import java.io.File;

public class AdEnv {
    private Context context = null;
    private File dataDir = null;
    private File cacheDir = null;
    private int height = 720;
    private int width = 1080;

    private static final Object LOCK = new Object();
    private static volatile AdEnv sInstance = null;
    /**
     * Double-checked locking: the volatile field makes a fully built instance visible, and the
     * second null check under the lock stops two racing callers from each creating one.
     */
    public static AdEnv getInstance() {
        if (null == sInstance) {
            synchronized (AdEnv.LOCK) {
                if (null == sInstance) {
                    sInstance = new AdEnv();
                }
            }
        }
        return sInstance;
    }
    
    private AdEnv() {
    }
    
    /**
     * Debug logging is on only when the property is exactly "y". A missing property yields the
     * default "n".
     */
    public static boolean isDebugLogEnabled() {
        return "y".equals(Platform.getSystemProperty("debug.adtv.log", "n"));
    }
    
    public String getApiUrl() {
        // The default "formatl" and any unrecognised value both resolve to the first gateway. Only
        // "sandbox", "ready" and "test" select a different one.
        String env = Platform.getSystemProperty("debug.adtv.env", "formatl");
        AdLog.logInfoAlways("AdEnv:", "env=" + env);
        
        return "formatl".equals(env) ? "https://gw.api.taobao.com/router/rest" : 
               "sandbox".equals(env) ? "https://gw.api.tbsandbox.com/router/rest" : 
               "ready".equals(env)  ? "https://203.0.113.10/top/router/rest" :
               "test".equals(env) ? "https://test-gateway.example/router/rest" : 
               "https://gw.api.taobao.com/router/rest";
    }
    
    public void init(Context ctx) {
        context = ctx;
        // getDir creates the "adtv" directory if needed, so later data files always have an
        // existing parent.
        dataDir = context.getDir("adtv", Context.MODE_PRIVATE);
        cacheDir = context.getCacheDir();
        
        WindowManager win = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // These overwrite the 720/1080 field defaults with the default display's current size.
        height = win.getDefaultDisplay().getHeight();
        width = win.getDefaultDisplay().getWidth();
        AdLog.logInfoAlways("AdEnv:", "window width=" + width + " height=" + height);
    }

    public int getScreenHeight() {
        return height;
    }

    public int getScreenWidth() {
        return width;
    }
    
    public Context getContext() {
        return context;
    }
    
    public String getPackageName() {
        // Before init, context is null, so this returns the "unknown" marker instead of throwing.
        return context == null ? "unknown" : context.getPackageName();
    }
    
    public File getDataFile(String name) {
        return new File(dataDir, name);
    }
    
    public File getCacheDir() {
        return cacheDir;
    }
    
    public File getCacheFile(String name) {
        return new File(cacheDir, name);
    }
}
