/*
 * Runs a full-screen interstitial ad on top of BaseAd's state and callbacks. onShowRequest commits
 * a trigger-open event for each attempt, refuses when the ad is already open or its resource is
 * not ready, and then builds the view from the cached image. It adds that view to the window,
 * gives it focus and marks the ad OPEN, and close reverses these steps. A key listener on the view
 * turns remote keys into click, back and skip actions. onProgress passes countdown values to the
 * view and can swap in a pending image partway through.
 */
package com.yunos.tv.advert.sdk.internal.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.yunos.tv.advert.sdk.core.AdListener;
import com.yunos.tv.advert.sdk.internal.ad.BaseAd;
import com.yunos.tv.advert.sdk.internal.cache.CachedAdImage;
import com.yunos.tv.advert.sdk.internal.view.InterstitialAdView;
import com.yunos.tv.advert.sdk.log.AdEventLogger;
import com.yunos.tv.advert.sdk.log.AdLog;

public class InterstitialAdImpl extends BaseAd {

    private InterstitialAdView adView = null;
    private boolean skippable = false;
    /**
     * Returns true for every key event, including key-up and unhandled keys, so no key reaches
     * another handler while the ad has focus. The three checks use distinct key codes, so at most
     * one action runs per event.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            AdLog.logInfo("InterstitialAdImpl:", "onKey event=" + keyEvent);
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (i == KeyEvent.KEYCODE_DPAD_CENTER || i == KeyEvent.KEYCODE_ENTER) {
                    AdLog.logInfo("InterstitialAdImpl:", "click");
                    handleClick();
                }
                if (i == KeyEvent.KEYCODE_BACK || i == KeyEvent.KEYCODE_ESCAPE) {
                    AdLog.logInfo("InterstitialAdImpl:", "backpressed");
                    onAdBackPressed();
                }
                // Right only skips when isSkippable reports true; otherwise the key is still
                // consumed and ignored.
                if (isSkippable() && i == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    AdLog.logInfo("InterstitialAdImpl:", "skip ad");
                    close();
                }
            }
            return true;
        }
    };

    public InterstitialAdImpl(Context context) {
        super(context, false);
    }

    public InterstitialAdImpl(Context context, boolean previewMode) {
        super(context, previewMode);
    }

    public static String getAdType() {
        return "SDK_INTERSTITIAL";
    }

    @Override
    public String getAdName() {
        return getAdType();
    }

    @Override
    public void onShowRequest() {
        super.onShowRequest();

        AdEventLogger.TriggerOpenEvent event = AdEventLogger
                .getInstance().createTriggerOpenEvent(getAdName());
        // The event's started flag comes from preview mode, not from whether the ad actually
        // opens.
        event.setStarted(isPreviewMode());

        // An ad that is already open commits an error and returns before onAdOpening, so a second
        // request neither fires the opening callback nor adds the view again.
        if (isState(AdState.OPEN)) {
            event.setErrorAndCommit("ADSTATE_ERROR");
            return;
        }

        onAdOpening();

        if (!isResourceReady()) {
            AdLog.logError("InterstitialAdImpl:", "illegal open request");

            onAdFailedToLoad(AdListener.ERROR_UNOPENABLE, "unopenable");
            event.setErrorAndCommit("unopenable");
            return;
        }

        ensureAdView();
        if (adView == null) {
            onAdFailedToLoad(AdListener.ERROR_INTERNAL, "empty view");
            event.setErrorAndCommit("empty view");
            return;
        }

        // Success is committed before the view is attached, so the event is recorded even if
        // adding the view fails later.
        event.setErrorAndCommit("none");

        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.MATCH_PARENT;
        addView(adView, param);

        // The view is focusable through AdView, and taking focus here routes remote key presses to
        // keyListener.
        adView.requestFocus();

        setState(AdState.OPEN);
        onAdOpened();
    }

    @Override
    public void close() {
        super.close();

        // BaseAd's close runs first on every call, but the view removal and onAdClosed happen only
        // when the state is not already CLOSE.
        if (isState(AdState.CLOSE)) {
            return;
        }

        if (adView != null) {
            removeView(adView);
            // Clearing the background releases the view's reference to the ad drawable before the
            // view itself is dropped.
            adView.setBackground(null);
        }

        adView = null;

        setState(AdState.CLOSE);
        onAdClosed();

        System.gc();
    }

    /**
     * Builds the view at most once per open and reuses it until close sets it to null. The same
     * cached image provides both the view's countdown data and its background.
     */
    private InterstitialAdView ensureAdView() {
        if (adView != null) {
            return adView;
        }

        CachedAdImage image = getResource();

        adView = new InterstitialAdView(getContext(), image, getViewHostCallback());
        adView.setBackground(image.getDrawable());
        adView.setOnKeyListener(keyListener);

        return adView;
    }

    @Override
    public void onProgress(int total, int left, int progress) {
        super.onProgress(total, left, progress);

        if (adView != null) {
            adView.onProgress(total, left, progress);
        }

        // The pending image replaces the background once progress reaches 2 and total is at least
        // 3. For example, total 5 and progress 2 swap the image, while total 2 never does. The
        // pending resource is activated only when its drawable is non-null.
        if (progress >= 2 && total >= 3) {
            CachedAdImage image = getPendingResource();
            if (image != null) {
                Drawable bg = image.getDrawable();
                if (bg != null) {
                    adView.setBackground(bg);
                    activatePendingResource();
                }
            }
        }
    }

    @Override
    public void onSkipFinished() {
        super.onSkipFinished();

        // A finished skip closes the ad through the same path as a right-key skip.
        close();
    }
}
