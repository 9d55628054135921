/*
 * Button whose label is a base name followed by a number in parentheses, used as a countdown.
 * setNumber and setStop build the label and post setText to the view's thread, so they can be
 * called from a background thread. Every constructor runs the same setup, which builds a white
 * anti-aliased text paint sized through Axis.
 */
package com.norsavan.rubbish.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.dalsaria.gonzalez.view.GonButton;
import com.norsavan.rubbish.utils.Axis;

public class CountDownButton extends GonButton {
    private TextPaint mPaint;
    private String name = "";
    private String text = "";

    public CountDownButton(Context context) {
        super(context);
        initView();
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        initText();
    }

    private void initText() {
        mPaint = new TextPaint();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(Axis.scale(38));
        mPaint.setAntiAlias(true);
    }

    /**
     * Set this before setNumber: the label is built from the name at that moment, e.g. name "跳过"
     * with setNumber("5") gives "跳过(5)".
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(final String texts) {
        text = name + "(" + texts + ")";
        post(new Runnable() {
            @Override
            public void run() {
                setText(text);
            }
        });
    }

    /**
     * Public flag set at once, while resetting the label to the bare name is posted, so the flag
     * changes before the text does.
     */
    public boolean stop = false;
    public void setStop(boolean state) {
        post(new Runnable() {
            @Override
            public void run() {
                setText(name);
            }
        });
        stop = state;
    }
}
