/*
 * Draws the view's text in white, then paints a unit label just right of the centred text at half
 * size and, below it, a smaller caption chosen by a second enum. The first font size seen is
 * cached in textSize and reused on every later draw until textSizeToZero clears it, so the next
 * draw picks up the paint's current size again. setUnit and setUnit2 only change which strings are
 * drawn and do not request a redraw themselves.
 */
package com.norsavan.rubbish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.Log;
import android.widget.TextView;

public class AnswerTextView extends TextView {

    /**
     * Indexed by TextUnit ordinal, so its order and length must match the enum's five constants.
     */
    private String textUnit[] = {"GB", "MB", "KB", "B", ""};
    /**
     * Indexed by TextUnit2 ordinal, so NO_DATA draws an empty caption.
     */
    private String textUnit2[] = {"可以清理", ""};
    private float textSize;

    private TextUnit unit = TextUnit.GB;
    private TextUnit2 unit2 = TextUnit2.NO_DATA;

    public AnswerTextView(Context context) {
        super(context);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        //设置文字大小
        TextPaint paint = this.getPaint();
        if (textSize == 0) {
            textSize = paint.getTextSize();
        }
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);

        super.onDraw(canvas);

        float w = super.getWidth();
        float h = super.getHeight();

        float txWidth = paint.measureText(this.getText().toString());

        paint.setTextSize(textSize / 2);
        float unitWidth = paint.measureText(textUnit[unit.ordinal()]);

        // Starts the unit label just past the right edge of the centred text, e.g. width 400, text
        // 100 px, unit 30 px gives x = 200 + 50 + 5 = 255.
        float x = w / 2 + txWidth / 2 + unitWidth / 6;
        // The two terms sum to h / 2, so the unit's baseline sits at the vertical middle.
        float y = (h - textSize) / 2 + textSize / 2;
        canvas.drawText(textUnit[unit.ordinal()], x, y, paint);

        // Drops the caption 0.4 of the main size below the unit and draws it at 2/9 of that size,
        // aligned to the same x.
        y = y + textSize / 5 * 2;
        paint.setTextSize(textSize / 9 * 2);
        Log.d("AnswerTextView", "textSize - 20:" + (textSize - 20));
        canvas.drawText(textUnit2[unit2.ordinal()], x, y, paint);


    }

    public void setUnit2(TextUnit2 unit2) {
        this.unit2 = unit2;
    }

    public TextUnit getUnit() {
        return unit;
    }

    public void setUnit(TextUnit unit) {
        this.unit = unit;

    }

    public enum TextUnit {
        GB, MB, KB, B, nll;
    }

    public enum TextUnit2 {
        CAN_CLEAR, NO_DATA
    }

    public void textSizeToZero() {
        this.textSize = 0;
    }
}
