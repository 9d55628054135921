/*
 * Process-wide entry point for the ad SDK. A lazily created singleton wraps one AdImpl, stores the
 * context and config given to init, and hands out splash and interstitial ads from that
 * implementation. Given an Application on API 14 or newer, init only registers activity lifecycle
 * callbacks, so the real initialization runs when the next activity is created. Given an Activity,
 * it initializes at once.
 */
package com.yunos.tv.advert.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.common.config.base.BaseConfig;
import com.yunos.tv.advert.sdk.internal.impl.AdImpl;
import com.yunos.tv.advert.sdk.log.AdLog;

public class AdSystem {

    private static Object lock = new Object();
    /**
     * Volatile so the unsynchronized first read in getInstance sees a fully constructed instance.
     */
    private static volatile AdSystem instance = null;
    private AdSystemConfig config = null;
    private Context context = null;
    private AdImpl impl = null;

    // Defers initialization until the first activity of the application is created
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    // The guard makes later activity creations harmless: only the first one that
                    // finds impl uninitialized runs init, using the context and config stored by
                    // the most recent init call.
                    if (impl != null && !impl.isInitialized()) {
                        impl.init(context, config);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            };

    private AdSystem() {
        impl = new AdImpl();
    }

    /**
     * Double-checked locking: the fast path skips the lock once created, and the second null check
     * inside the lock keeps concurrent first callers from building two instances.
     */
    public static AdSystem getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (lock) {
            if (instance == null) {
                instance = new AdSystem();
            }
        }

        return instance;
    }

    public void init(final Context context, final AdSystemConfig config) {
        // Stored before the early return, so every call replaces context and config even when impl
        // is already initialized.
        this.context = context;
        this.config = config;

        if (impl == null || impl.isInitialized()) {
            return;
        }

        AdLog.e("AdSystem:", "AdSystem init by action");

        // A context that is neither an Application nor an Activity falls through with nothing
        // initialized.
        if (this.context instanceof Application) {
            // Unregistering first prevents a duplicate registration when init is called again
            // before an activity appears. Below API 14 these callbacks do not exist, so init runs
            // immediately.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ((Application)(this.context)).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                ((Application)(this.context)).registerActivityLifecycleCallbacks(lifecycleCallbacks);
            } else if (!impl.isInitialized()) {
                impl.init(this.context, this.config);
            }
        }

        else if (this.context instanceof Activity) {
            AdLog.e("AdSystem:", "AdSystem init by activity");
            impl.init(this.context, config);
        }
    }

    public SplashAd getSplashAd(final Context context) {

        if (impl == null) {
            // Returns null rather than throwing, so callers must handle a missing ad.
            AdLog.a("AdSystem:", "unexpected null impl");
            return null;
        }

        return impl.getSplashAd(context);
    }

    public InterstitialAd getInterstitialAd(Context context) {

          if (impl == null) {
              AdLog.a("AdSystem:", "unexpected null impl");
              return null;
          }

          return impl.getInterstitialAd(context);
    }

    /**
     * Holds the app key and secret, always set together by setAppId, plus whether interstitial ads
     * are enabled.
     */
    public static class AdSystemConfig extends BaseConfig {
        private String appkey;
        private String appsecret;
        private boolean hasIntersitialAd;

        public void setAppId(final String appkey, final String appsecret) {
            this.appkey = appkey;
            this.appsecret = appsecret;
        }

        public void setInterstitialAd(boolean hasInterstitialAd) {
            this.hasIntersitialAd = hasInterstitialAd;
        }

        public String getAppKey() {return appkey;}
        public String getAppSecret() {return appsecret;}
        public boolean hasInterstitialAd() {return hasIntersitialAd;}
    }
}
