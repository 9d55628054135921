/*
 * Draws the current percentage centred over a standard ProgressBar: setProgress recomputes the
 * text before passing the value on, and onDraw paints that text after the bar itself.
 */
package com.dalsaria.update.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.dalsaria.update.util.ScreenUtil;

/**
 * 自定义中间带文字的进度条
 */
public class UpdateProgressBar extends ProgressBar {
    private String progressText; // 进度显示文字
    private TextPaint textPaint;

    public UpdateProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public UpdateProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public UpdateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    @Override
    public synchronized void setProgress(int progress) {
        // The text is updated first, so the redraw that super.setProgress triggers paints the new
        // percentage.
        setText(progress);
        super.setProgress(progress);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        textPaint.getTextBounds(progressText, 0, progressText.length(), rect);
        int x = (getWidth() / 2) - rect.centerX();
        // Text bounds are relative to the baseline, so subtracting their centre puts the glyphs'
        // middle at the view's middle; for height 28 and bounds from -20 to 2, y is 14 + 9 = 23.
        int y = (getHeight() / 2) - rect.centerY() ;
        canvas.drawText(progressText, x, y, textPaint);
    }

    /**
     * 初始化，画笔
     */
    private void initPaint() {
        textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);//文字颜色
        textPaint.setTextSize(ScreenUtil.scaleDp(30)); //文字大小
        textPaint.setFakeBoldText(true);//设置加粗
        textPaint.setAntiAlias(true); //去除锯齿
    }

    /**
     * 设置字体大小
     *
     * @param textSize 文字大小
     */
    public void setProgressTextSize(float textSize) {
        if (textPaint != null) {
            textPaint.setTextSize(textSize);
        }
    }

    /**
     * 设置当前显示的文字
     *
     * @param progress 当前进度
     */
    private void setText(int progress) {
        // Scales by getMax, so progress 50 with max 200 shows 25%, and a max of 0 throws
        // ArithmeticException.
        int percent = progress * 100 / getMax();
        progressText = percent + "%";
    }
}
