/*
 * Builds the interstitial overlay once, in the constructor. It is a full-size RelativeLayout with
 * an optional nine-patch mask and a top-right bar that holds a skip area (icon and label) next to
 * the countdown text. onProgress writes its total argument into the countdown text when the
 * listener allows it, and shows the skip area only when left is zero or less.
 */
package com.yunos.tv.advert.sdk.internal.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yunos.tv.advert.sdk.internal.cache.CachedAdImage;
import com.yunos.tv.advert.sdk.log.AdLog;

public class InterstitialAdView extends AdView {

    private TextView countdownText = null;
    private LinearLayout skipArea = null;

    private Drawable background = null;

    public InterstitialAdView(Context context, CachedAdImage image, ViewListener listener) {
        super(context, image, listener);

        buildLayout();
    }

    private void buildLayout() {
        RelativeLayout rl = new RelativeLayout(getContext());

        // The mask is applied only if the asset loads as a nine-patch; otherwise the layer has no
        // background.
        Drawable d = loadNinePatchAsset("mask_from_top.9.png");
        if (d != null) {
            rl.setBackground(d);
        }

        LinearLayout ll = buildCountdownBar();
        // The bar is 35 dp tall, aligned to the right edge, with a 16 dp top margin and a 20 dp
        // right margin.
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(35));
        p1.setMargins(0, dpToPx(16), dpToPx(20), 0);
        p1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl.addView(ll, p1);

        addView(rl, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private LinearLayout buildCountdownBar() {
        LinearLayout ll = new LinearLayout(getContext());

        skipArea = buildSkipButton();
        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // This leaves a 24 dp gap between the skip area and the countdown text.
        p1.setMargins(0, 0, dpToPx(24), 0);
        ll.addView(skipArea, p1);

        countdownText = new TextView(getContext());
        // The text stays empty until the first progress update passes isReady.
        countdownText.setText("");
        AdLog.logDebug("InterstitialAdView:", "end " + getCountdownValue());
        countdownText.setTextSize(28);
        countdownText.setTextColor(Color.WHITE);

        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ll.addView(countdownText, p2);

        return ll;
    }

    private LinearLayout buildSkipButton() {
        LinearLayout ll = new LinearLayout(getContext());

        // This sets only the initial visibility, from the image width; every onProgress call then
        // sets it again from left.
        if (isCountdownFinished()) {
            ll.setVisibility(View.VISIBLE);
        } else {
            ll.setVisibility(View.INVISIBLE);
        }

        ImageView skipIcon = new ImageView(getContext());
        // If the asset fails to load, the drawable is null and the icon shows nothing.
        skipIcon.setImageDrawable(loadAssetDrawable("right_icon.png"));

        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // The fixed 32 dp size replaces the MATCH_PARENT values given to the constructor.
        p1.width = dpToPx(32);
        p1.height = dpToPx(32);
        p1.setMargins(0, 0, dpToPx(4), 0);
        ll.addView(skipIcon, p1);

        TextView skipText = new TextView(getContext());
        skipText.setText("跳过广告");

        skipText.setTextSize(24);
        skipText.setTextColor(Color.WHITE);
        skipText.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ll.addView(skipText, p2);

        return ll;
    }

    private void updateCountdown(int progress) {
        // Nothing changes until the listener reports canShow; with no listener, isReady is always
        // false.
        if (!isReady()) {
            return;
        }

        if (countdownText != null) {
            // Negative values are ignored, so the text keeps its previous value.
            if (progress >= 0) {
                String s = "" + progress;
                countdownText.setText(s);
            }
        }
    }

    @Override
    public void onProgress(int total, int left, int progress) {
        // The text shows the total argument. For example, total 5 with left 2 shows "5" and hides
        // the skip area, while left 0 shows it. Skip visibility is updated even when isReady
        // blocks the text update.
        updateCountdown(total);

        if (skipArea != null) {
            if (left <= 0) {
                skipArea.setVisibility(View.VISIBLE);
            } else {
                skipArea.setVisibility(View.INVISIBLE);
            }
        }
    }
}
