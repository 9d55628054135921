/*
 * A plain View that, while the shadow is switched on, fills its own bounds with a near-black
 * colour at alpha 200 on each draw.
 */
package com.norsavan.rubbish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class ShadowImage extends View {
    protected Rect dst = new Rect();
    private Paint paint = new Paint();
    /**
     * Off by default, so a new instance draws nothing beyond View.onDraw.
     */
    private boolean isNeedShadow = false;
    private int alpha;
    private int cR;
    private int cG;
    private int cB;

    public ShadowImage(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setDither(true);
        alpha = 200;
        cR = 1;
        cG = 1;
        cB = 1;
    }

    public void setNeedShadow(boolean isNeedShadow) {
        this.isNeedShadow = isNeedShadow;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isNeedShadow) {
            dst.left = 0;
            dst.top = 0;
            dst.right = super.getWidth();
            dst.bottom = super.getHeight();


            // drawARGB fills the whole clip area, so clipping to the view's rectangle keeps the
            // fill within its bounds.
            canvas.clipRect(dst);
            canvas.drawARGB(isNeedShadow ? alpha : 0, cR, cG, cB);
        }
    }

}
