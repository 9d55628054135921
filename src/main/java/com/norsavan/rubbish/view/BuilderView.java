/*
 * Stretches one bundled bitmap over the whole view and can fade it out. fadeOutThread works on a
 * new background thread: after an optional delay it lowers alpa step by step, asks for a redraw
 * with postInvalidate each time, and finally calls the callback. onDraw reads alpa on each frame,
 * so the image dims as the thread lowers the value.
 */
package com.norsavan.rubbish.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.widget.ImageView;

import com.norsavan.R;

public class BuilderView extends ImageView {

    /**
     * Paint alpha from 255 (opaque) down to 0; only the fade thread lowers it and nothing raises
     * it again.
     */
    private int alpa = 255;

    private Bitmap img;
    private Rect rect = new Rect();
    /**
     * Flags value 3 adds Paint's anti-alias and bitmap-filter flags, so the scaled bitmap is drawn
     * smoothed.
     */
    protected PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, 3);
    private Paint paint = new Paint();

    public BuilderView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setDither(true);
        img = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_builder);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.setDrawFilter(pfd);

        if (img != null) {
            rect.left = 0;
            rect.right = rect.left + super.getWidth();
            rect.top = 0;
            rect.bottom = rect.top + super.getHeight();

            this.paint.setAlpha(alpa);
            // A null source rect draws the whole bitmap, scaled to fill the view.
            canvas.drawBitmap(img, null, rect, paint);
        }
    }

    /**
     * Called once the fade has reached zero.
     */
    public interface AlpaCallback {

        void onBack();
    }

    public void fadeOutThread(final AlpaCallback listener, final long delayTime) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (delayTime > 0) {
                    try {
                        Thread.sleep(delayTime);
                    } catch (InterruptedException e) {
                    }
                }
                // Alpha goes 255, 245, ... 15, then 5, which is under 10 and is set to 0, so a
                // full fade takes 25 steps, about 1.25 s after the delay.
                while (alpa > 0) {
                    alpa -= 10;
                    if (alpa < 10) {
                        alpa = 0;
                    }
                    // postInvalidate, not invalidate, because this loop runs off the UI thread.
                    postInvalidate();

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                }

                // The callback runs on the fade thread, not the UI thread.
                if (listener != null) {
                    listener.onBack();
                }
            }
        }).start();

    }
}
