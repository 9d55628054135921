/*
 * Forms a focusable FrameLayout base for ad views that holds the cached ad image and a
 * ViewListener. It reports the first draw to the listener once, asks the listener through isReady
 * whether updates may show, and offers helpers for dp conversion and for loading assets as plain
 * or nine-patch drawables. The countdown state is read from the image's width and height.
 * onProgress does nothing here, so subclasses override it.
 */
package com.yunos.tv.advert.sdk.internal.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.yunos.tv.advert.sdk.internal.cache.CachedAdImage;
import com.yunos.tv.advert.sdk.log.AdLog;

import java.io.IOException;
import java.io.InputStream;

public class AdView extends FrameLayout {

    /**
     * The view calls onFirstDraw once, on its first draw, and asks canShow before applying
     * updates.
     */
    public interface ViewListener {
        void onFirstDraw();
        boolean canShow();
    }

    private DisplayMetrics displayMetrics = null;
    private CachedAdImage content = null;
    private ViewListener listener = null;
    private boolean drawn = false;

    public AdView(Context context, CachedAdImage image, ViewListener listener) {
        super(context);
        setFocusable(true);

        this.content = image;
        this.listener = listener;
    }

    protected boolean isReady() {
        if (listener == null) {
            return false;
        }
        return listener.canShow();
    }

    /**
     * The display metrics are fetched on first use and then cached. At density 1.5, 35 dp gives
     * 52.5, which the int cast truncates to 52 px.
     */
    protected int dpToPx(int i) {
        if (displayMetrics == null) {
            displayMetrics = getContext().getResources().getDisplayMetrics();
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, displayMetrics);
    }

    /**
     * Returns null when the asset cannot be opened or decoded; the error is logged and the stream
     * is always closed.
     */
    protected Drawable loadAssetDrawable(String path) {
        Drawable drawable = null;

        AssetManager am = getContext().getAssets();
        InputStream is = null;

        try {
            is = am.open(path);
            drawable = Drawable.createFromStream(is, null);
        } catch (Exception e) {
            AdLog.logErrorWithThrowable("AdView:", "get asset failed", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return drawable;
    }

    /**
     * Returns a NinePatchDrawable only when the decoded bitmap carries a valid nine-patch chunk;
     * otherwise it returns null. Its padding is an empty Rect.
     */
    protected Drawable loadNinePatchAsset(String path) {
        NinePatchDrawable drawable = null;

        AssetManager am = getContext().getAssets();
        InputStream is = null;

        try {
            is = am.open(path);
            // If decoding fails, decodeStream returns null, the next line throws, and the catch
            // leaves the result null.
            Bitmap bm = BitmapFactory.decodeStream(is);
            byte[] chunk = bm.getNinePatchChunk();
            boolean result = NinePatch.isNinePatchChunk(chunk);
            AdLog.logInfo("AdView:", "chunk=" + chunk + " result=" + result);
            if (result) {
                drawable = new NinePatchDrawable(
                        getContext().getResources(), bm, chunk, new Rect(), null);
            }
        } catch (Exception e) {
            AdLog.logErrorWithThrowable("AdView:", "get asset failed", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return drawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The drawn flag limits onFirstDraw to one call for each view instance, however often the
        // view redraws.
        if (!drawn) {
            listener.onFirstDraw();

            drawn = true;
        }
    }

    /**
     * A non-positive image width counts as a finished countdown.
     */
    protected boolean isCountdownFinished() {
        return content.getWidth() <= 0;
    }

    /**
     * The countdown value is the image's height.
     */
    protected int getCountdownValue() {
        return content.getHeight();
    }

    public void onProgress(int total, int left, int progress) {
    }
}
