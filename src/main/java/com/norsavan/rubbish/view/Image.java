/*
 * Draws one drawable resource centred in the view at a fixed size set through setSrcWH, clipped to
 * the view's bounds. setImgID decodes the bitmap right away; if onDraw finds no bitmap it decodes
 * again but draws nothing in that frame. dispose recycles the bitmap when the view is done with
 * it.
 */
package com.norsavan.rubbish.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.View;

import com.norsavan.rubbish.utils.Axis;

public class Image extends View {

    protected Rect dst = new Rect();
    private Paint paint = new Paint();
    private Context context;
    protected PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, 3);
    private int imgID;
    private Bitmap bmpImg;
    private int imgWidth;
    private int imgHeight;

    public Image(Context context) {
        super(context);
        this.context = context;
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    public int getImgID() {
        return imgID;
    }

    public void setImgID(int imgID) {
        this.imgID = imgID;
        this.bmpImg = this.getBitmap(imgID);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(pfd);

        super.onDraw(canvas);

        dst.left = 0;
        dst.top = 0;
        dst.right = super.getWidth();
        dst.bottom = super.getHeight();

        // Clips to the view so an image larger than the view is cut at its edges rather than drawn
        // outside.
        canvas.clipRect(dst);

        if (bmpImg == null) {
            bmpImg = getBitmap(imgID);
        } else {
            // Centres the image, e.g. view 300 wide and image 200 gives left 50, right 250; an
            // image wider than the view gets a negative left.
            dst.left = (dst.right - imgWidth) / 2;
            dst.right = dst.left + imgWidth;

            dst.top = (dst.bottom - imgHeight) / 2;
            dst.bottom = dst.top + imgHeight;

            canvas.drawBitmap(bmpImg, null, dst, paint);

        }
    }

    private Bitmap getBitmap(int id) {
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    /**
     * Sizes are scaled through Axis; until this is called both are 0, the destination rect is
     * empty and nothing shows.
     */
    public void setSrcWH(int w, int h) {
        this.imgWidth = Axis.scaleX(w);
        this.imgHeight = Axis.scaleY(h);
    }

    /**
     * After this the view must not be drawn, since bmpImg still refers to the recycled bitmap.
     */
    public void dispose() {
        if (bmpImg != null) {
            bmpImg.recycle();
        }
    }
}
