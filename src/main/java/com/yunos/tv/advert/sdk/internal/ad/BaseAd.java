/*
 * Base for a displayed ad that takes its image from AdCacheManager, validates it, shows its view,
 * times it with a skip countdown and logs events through AdEventLogger. It also forwards each
 * AdListener callback to an optional outer listener. The countdown starts on the view's first
 * draw. When it ends, close runs onAdClosing, cancels the timer and passes cacheListener to the
 * cache manager. Images the cache delivers go through setPendingResource, which keeps them only
 * while the state is OPEN, and activatePendingResource swaps them in. onAdClosed records the
 * played position, logs exposure end and recycles both images.
 */
package com.yunos.tv.advert.sdk.internal.ad;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.yunos.tv.advert.sdk.core.AdListener;
import com.yunos.tv.advert.sdk.internal.cache.AdCacheManager;
import com.yunos.tv.advert.sdk.internal.cache.AdCacheManager.CacheCallback;
import com.yunos.tv.advert.sdk.internal.cache.AdSyncer;
import com.yunos.tv.advert.sdk.internal.cache.CachedAdImage;
import com.yunos.tv.advert.sdk.internal.view.AdView.ViewListener;
import com.yunos.tv.advert.sdk.log.AdEventLogger;
import com.yunos.tv.advert.sdk.log.AdEventLogger.ClickEvent;
import com.yunos.tv.advert.sdk.log.AdEventLogger.ExposureEndEvent;
import com.yunos.tv.advert.sdk.log.AdEventLogger.ExposureStartEvent;
import com.yunos.tv.advert.sdk.log.AdEventLogger.TriggerClickEvent;
import com.yunos.tv.advert.sdk.log.AdEventLogger.TriggerEvent;
import com.yunos.tv.advert.sdk.log.AdLog;
import com.yunos.tv.advert.sdk.redirect.AdClickHelper;

public class BaseAd extends AdListener {
    public enum AdState {
        OPEN, CLOSE;
    }

    /**
     * The name keys cache lookups, site checks and every logged event; here it is empty.
     */
    public String getAdName() {
        return "";
    }

    private Context context = null;
    private SkipTimer timer = null;
    private AdListener listener = null;
    private CacheListener cacheListener = null;
    private ViewHostCallback viewHostCallback = null;
    /**
     * Only setState changes this; close checks it but does not set CLOSE itself.
     */
    private AdState state = AdState.CLOSE;
    /**
     * resource is the image being shown; pendingResource is a newer one received while open,
     * waiting for activatePendingResource.
     */
    private CachedAdImage resource = null;
    private CachedAdImage pendingResource = null;
    private ViewGroup container = null;

    /**
     * The preview flag is copied into events as their started flag. It makes startTimer use the
     * image's values, and ViewHostCallback.canShow returns it.
     */
    private boolean preview = false;

    public BaseAd(Context c, boolean p) {
        context = c;
        cacheListener = new CacheListener();
        viewHostCallback = new ViewHostCallback();
        preview = p;
    }

    public void setListener(AdListener l) {
        listener = l;
    }

    protected boolean isPreviewMode() {
        return preview;
    }

    /**
     * getResource may load from the cache as a side effect. The trigger event is committed
     * whatever the validation result.
     */
    public boolean canShow() {
        String trigger = "TRIGGER_" + getAdName();
        AdSyncer.getInstance().checkSite(trigger, getAdName());

        TriggerEvent e = AdEventLogger.getInstance().createTriggerEvent(getAdName());
        e.setStarted(preview);
        CachedAdImage resource = getResource();
        if (resource != null) {
            AdResource info = resource.getInfo();
            if (info != null) {
                e.setSetStatus(info.getFrom());
            }
        }

        boolean valid = validateResource(e, resource);

        AdEventLogger.getInstance().commitEvent(e);

        return valid;
    }

    /**
     * Checks run in order and the first failure sets the error. Height is tested as a duration
     * because startTimer uses it as the show length in preview.
     */
    private boolean validateResource(TriggerEvent e, CachedAdImage rs) {
        boolean valid = true;
        if (rs == null) {
            valid = false;
            e.setError("NO_RESOURCE");
            AdLog.logDebug("Ad:", "isResourceValid NO_RESOURCE");
        } else if (rs.getHeight() <= 0) {
            valid = false;
            e.setError("INVALID_DURATION");
            AdLog.logDebug("Ad:", "isResourceValid INVALID_DURATION");
        } else if (rs.getDrawable() == null) {
            valid = false;
            e.setError("INVALID_DRAWABLE");
            AdLog.logDebug("Ad:", "isResourceValid INVALID_DRAWABLE");
        }
        return valid;
    }

    /**
     * The event is filled only so validation can write to it; it is never committed, so no trigger
     * is logged.
     */
    protected boolean isResourceReady() {
        TriggerEvent e = AdEventLogger.getInstance().createTriggerEvent(getAdName());
        return validateResource(e, getResource());
    }

    /**
     * The site check is sent only when the ad is not already OPEN.
     */
    public void onShowRequest() {
        if (!isState(AdState.OPEN)) {
            AdSyncer.getInstance().checkSite("SHOW_" + getAdName(), getAdName());
        }
    }

    protected boolean isState(AdState s) {
        return state == s;
    }

    protected void setState(AdState s) {
        state = s;
    }

    /**
     * The trigger-click event is always committed, once. The click event is committed, and the ad
     * closed, only when the click helper reports success.
     */
    protected void handleClick() {
        TriggerClickEvent be = AdEventLogger.getInstance().createTriggerClickEvent(getAdName());
        be.setStarted(preview);

        // This path commits the trigger-click event and returns, so it is not committed again at
        // the end.
        if (resource == null) {
            AdLog.logError("Ad:", "fatal: null resource");
            be.setError("inner_no_resource");
            AdEventLogger.getInstance().commitEvent(be);
            return;
        } else {
            AdResource info = resource.getInfo();
            if (info != null) {
                be.setSetStatus(info.getFrom());
            }

            if (resource.isAvailable()) {
                ClickEvent ce = AdEventLogger.getInstance().createClickEvent(getAdName(), resource);

                resource.setPending(true);
                ce.setStarted(preview);
                ce.setSetStatus(null);

                boolean ok = AdClickHelper.getInstance().handleClick(resource);
                // On failure the click event is dropped and the ad stays open. The trigger-click
                // event is still committed below.
                if (ok) {
                    AdEventLogger.getInstance().commitEvent(ce);
                    close();
                }
            } else {
                be.setError("resource_not_clickable");
            }
        }

        AdEventLogger.getInstance().commitEvent(be);
    }

    public void close() {
        // Does nothing once the state is CLOSE, so repeated calls are harmless while closed.
        if (!isState(AdState.CLOSE)) {
            onAdClosing();
            if (timer != null) {
                timer.cancel();
            }
            // cacheListener routes any image the cache later delivers into setPendingResource.
            AdCacheManager.getInstance().notifyCallback(getAdName(), cacheListener);
        }
    }

    @Override
    public void onAdOpening() {
        if (listener != null) {
            listener.onAdOpening();
        }
    }

    @Override
    public void onAdOpened() {
        if (listener != null) {
            listener.onAdOpened();
        }

        ExposureStartEvent e = AdEventLogger.getInstance().createExposureStartEvent(getAdName(), resource);
        e.setStarted(preview);
        AdEventLogger.getInstance().commitEvent(e);
    }

    @Override
    public void onAdClosing() {
        if (listener != null) {
            listener.onAdClosing();
        }
    }

    @Override
    public void onAdClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }

        // Stores the seconds played on the image, then rebases the timer so the next measurement
        // starts from zero.
        if (resource != null && timer != null) {
            resource.setPosition(timer.getPlayed());
            timer.resetPlayed();
        }

        ExposureEndEvent e = AdEventLogger.getInstance().createExposureEndEvent(getAdName(), resource);
        e.setStarted(preview);
        AdEventLogger.getInstance().commitEvent(e);

        // Recycling comes after the exposure-end event, which still needs the image.
        releaseResources();
    }

    @Override
    public void onAdFailedToLoad(int errorCode, String errorMessage) {
        if (listener != null) {
            listener.onAdFailedToLoad(errorCode, errorMessage);
        }
    }

    @Override
    public void onAdBackPressed() {
        if (listener != null) {
            listener.onAdBackPressed();
        }
    }

    protected Context getContext() {
        return context;
    }

    protected WindowManager getWindowManager() {
        Context ctx = getContext();
        return (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Without a container the view goes into its own window; otherwise into the container with the
     * same params.
     */
    protected void addView(View v, WindowManager.LayoutParams p) {
        if (container == null) {
            addViewToWindow(v, p);
        } else {
            AdLog.logDebug("Ad:", "addViewInViewGroup");
            container.addView(v, p);
        }
    }

    protected void addViewToWindow(View v, WindowManager.LayoutParams p) {
        WindowManager wm = getWindowManager();
        AdLog.logDebug("Ad:", "addViewInWindow");
        if (wm == null) {
            AdLog.logError("Ad:", "unexpect null WindowManager");
        } else {
            wm.addView(v, p);
        }
    }

    protected void removeView(View v) {
        if (container == null) {
            removeViewFromWindow(v);
        } else {
            container.removeView(v);
        }
    }

    protected void removeViewFromWindow(View v) {
        AdLog.logDebug("Ad:", "removeViewInWindow");
        WindowManager wm = getWindowManager();
        if (wm == null) {
            AdLog.logError("Ad:", "unexpect null WindowManager");
        } else {
            wm.removeView(v);
        }
    }

    /**
     * While open, the image is parked for activatePendingResource; otherwise it is recycled
     * immediately.
     */
    protected void setPendingResource(CachedAdImage info) {
        if (isState(AdState.OPEN)) {
            pendingResource = info;
        } else {
            info.recycle();
        }
    }
    
    protected void startTimer() {
        AdLog.logInfo("Ad:", "onShow");
        int duration = 2147482; // largest duration whose milliseconds still fit in an int
        // Outside preview, skipping is allowed after 2 seconds. In preview, the image's height and
        // width become the duration and skip seconds: height 15 and width 5 give a 16000 ms timer
        // that is skippable after 5 s.
        int skippable = 2;
        if (preview) {
            duration = resource.getHeight();
            skippable = resource.getWidth();
        }
        timer = new SkipTimer(duration, skippable);
        timer.start();
    }

    /**
     * Hook called on every tick with whole seconds; empty here.
     */
    public void onProgress(int time2end, int time2skip, int played) {
    }

    /**
     * The countdown's end closes the ad.
     */
    public void onSkipFinished() {
        close();
    }

    private void releaseResources() {
        if (resource != null) {
            resource.recycle();
            resource = null;
        }
        if (pendingResource !=null) {
            pendingResource.recycle();
            pendingResource=null;
        }

    }

    /**
     * Loads lazily and keeps the result until it is released or replaced by a pending image.
     */
    protected CachedAdImage getResource() {
        if (resource != null) {
            return resource;
        }

        resource = AdCacheManager.getInstance().loadCache(getAdName(), cacheListener);
        return resource;
    }
    
    protected CachedAdImage getPendingResource() {
        return pendingResource;
    }
    
    /**
     * Ends exposure of the current image by recording its position and committing an end event,
     * which is not given the preview flag. It then recycles that image and promotes the pending
     * one; if none is pending, resource becomes null.
     */
    protected void activatePendingResource() {
        AdLog.logInfo("Ad:","activePendingResource");
        if(resource != null) {

            if(timer != null) {
                resource.setPosition(timer.getPlayed());
                timer.resetPlayed();
            }
            ExposureEndEvent e = AdEventLogger.getInstance().createExposureEndEvent(getAdName(),resource);
            AdEventLogger.getInstance().commitEvent(e);
            resource.recycle();
            resource = null;
        }
        resource=pendingResource;
        pendingResource=null;
    }

    /**
     * Skipping is allowed before any timer exists.
     */
    protected boolean isSkippable() {
        boolean skippale = true;
        if (timer != null) {
            skippale = timer.canSkip();
        }
        return skippale;
    }

    protected ViewListener getViewHostCallback() {
        return this.viewHostCallback;
    }

    /**
     * A CountDownTimer ticking every 500 ms that reports progress in whole seconds.
     */
    private class SkipTimer extends CountDownTimer {
        private int playedTime = 0;
        private int skipTime = 0;
        private int remainingTime = 0;
        private int skippableTime = 0;
        private int played = 0;
        private int playedBase = 0;
        private boolean finished = false;

        public SkipTimer(int totalTime, int skip) {
            // One extra second is scheduled. With 10, the timer runs 11000 ms, and integer
            // division reaches 0 once under 1000 ms remain, about 10 s in. That tick then calls
            // onFinish itself.
            super((totalTime + 1) * 1000, 500);
            remainingTime = totalTime;
            playedTime = totalTime;
            skippableTime = skip;
            skipTime = skip;
            played = 0;
            playedBase = 0;
        }

        public void resetPlayed() {
            playedBase = played;
        }

        /**
         * Seconds played since the last resetPlayed, so each image's position is measured
         * separately.
         */
        public int getPlayed() {
            return played - playedBase;
        }

        protected boolean canSkip() {
            // Starts as the given skip, so a skip of 0 or less is skippable at once.
            return skippableTime <= 0;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            remainingTime = (int) ((0 + millisUntilFinished) / 1000);
            played = playedTime - remainingTime;
            // Skip 5 with 3 played leaves 2; with 7 played it clamps to 0.
            skippableTime = skipTime > played ? skipTime - played : 0;
            AdLog.logDebugAlways("Ad:", "onTick time2end=" + remainingTime + " time2skip=" + skippableTime + " played=" + played);
            onProgress(remainingTime, skippableTime, played);

            if (remainingTime == 0) {
                onFinish();
            }
        }

        @Override
        public void onFinish() {
            // The flag stops a second run when the real onFinish follows the early call from
            // onTick.
            if (!finished) {
                AdLog.logDebug("Ad:", "onFinish");
                remainingTime = 0;
                played = playedTime;
                // This can go negative; canSkip still holds because it tests for <= 0.
                skippableTime = skipTime - played;
                onSkipFinished();
                finished = true;
            }
        }
    }

    private class ViewHostCallback implements ViewListener {
        @Override
        public void onFirstDraw() {
            // The countdown starts only once the ad view has first drawn.
            startTimer();
        }

        @Override
        public boolean canShow() {
            return preview;
        }
    }

    private class CacheListener implements CacheCallback {
        @Override
		public void onCacheLoaded(CachedAdImage img) {
			// Images loaded after close are handed to setPendingResource, which recycles them
			// unless the ad is OPEN.
			setPendingResource(img);
		}
    }
}
