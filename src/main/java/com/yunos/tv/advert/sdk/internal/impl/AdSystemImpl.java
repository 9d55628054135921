/*
 * Stores the context and config passed to initialize, then runs a one-time SDK setup that starts,
 * in order, the environment singleton, the event logger, the syncer and the cache manager. An
 * initialized flag guards the setup, so later calls only log. The two factory methods build
 * interstitial and splash ads and do not check that setup has run.
 */
package com.yunos.tv.advert.sdk.internal.impl;

import android.content.Context;

import com.yunos.tv.advert.sdk.core.AdSystem;
import com.yunos.tv.advert.sdk.core.InterstitialAd;
import com.yunos.tv.advert.sdk.core.SplashAd;
import com.yunos.tv.advert.sdk.internal.AdEnv;
import com.yunos.tv.advert.sdk.internal.cache.AdCacheManager;
import com.yunos.tv.advert.sdk.internal.cache.AdSyncer;
import com.yunos.tv.advert.sdk.log.AdEventLogger;
import com.yunos.tv.advert.sdk.log.AdLog;

public class AdSystemImpl {

    private AdSystem.AdSystemConfig systemConfig = null;
    private Context context = null;
    private boolean initialized = false;

    /**
     * Context and config are overwritten on every call, but after the first successful setup
     * initSdk returns early, so the singletons keep the values from the first call.
     */
    public void initialize(Context context, AdSystem.AdSystemConfig config) {
        this.context = context;
        this.systemConfig = config;

        initSdk();
    }

    public InterstitialAd createInterstitialAd(Context context) {
        return new InterstitialAd(context);
    }

    public SplashAd createSplashAd(Context context) {
        return new SplashAd(context);
    }

    private void initSdk() {
        // A repeat call logs and stops here, so the singletons are not initialized or restarted
        // twice.
        if (initialized) {
            AdLog.logInfoAlways("AdSystemImpl:", "init adtv adtv 1.0.2 already init");
            return;
        }

        AdLog.logInfoAlways("AdSystemImpl:", "init adtv adtv 1.0.2");

        // init env
        AdEnv.getInstance().init(context);

        // init logger
        AdEventLogger.getInstance().init(context, new AdEventLogger.AppConfig(systemConfig));
        AdEventLogger.getInstance().stop();

        // init syncer
        AdSyncer.getInstance().init(context, new AdSyncer.SyncConfig(systemConfig));
        AdSyncer.getInstance().start();

        // init cache manager
        AdCacheManager.getInstance().setContext(context);
        AdCacheManager.getInstance().reset();

        // now init finished
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
