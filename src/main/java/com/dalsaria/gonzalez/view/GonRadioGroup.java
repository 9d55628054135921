/*
 * A RadioGroup that implements IGonView by forwarding every size, padding and margin getter and
 * setter to a GonViewDelegate built around this view. Both constructors create the delegate first.
 * Only the XML constructor then passes its attribute set to the delegate. Layout parameters go
 * through the delegate before the superclass receives them.
 */
package com.dalsaria.gonzalez.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.dalsaria.gonzalez.IGonView;
import com.dalsaria.gonzalez.delegate.GonViewDelegate;

public class GonRadioGroup extends RadioGroup implements IGonView {
    /**
     * Created by init() in both constructors, and dereferenced by every Gon method below.
     */
    private GonViewDelegate delegate;

    /**
     * This constructor has no attribute set, so the delegate gets no initAttributes call.
     */
    public GonRadioGroup(Context context) {
        super(context);
        init();
    }

    public GonRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init() has to run first, because delegate is null until then and this call would throw a
        // NullPointerException.
        init();
        delegate.initAttributes(context, attrs);
    }

    private void init() {
        delegate = new GonViewDelegate(this);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The delegate gets the params before super stores them, so it sees each new value first.
        delegate.setLayoutParams(params);
        super.setLayoutParams(params);
    }

    @Override
    public void setGonSize(int w, int h) {
        // Sets both dimensions in a single delegate call instead of going through setGonWidth and
        // setGonHeight.
        delegate.setGonSize(w, h);
    }

    /**
     * A single value is passed, and the delegate decides how it applies to the four sides.
     */
    public void setGonPadding(int padding) {
        delegate.setGonPadding(padding);
    }

    public void setGonMargin(int margin) {
        delegate.setGonMargin(margin);
    }

    public int getGonWidth() {
        return delegate.getGonWidth();
    }

    @Override
    public void setGonWidth(int gonWidth) {
        delegate.setGonWidth(gonWidth);
    }

    public int getGonHeight() {
        return delegate.getGonHeight();
    }

    @Override
    public void setGonHeight(int gonHeight) {
        delegate.setGonHeight(gonHeight);
    }

    public int getGonPaddingLeft() {
        return delegate.getGonPaddingLeft();
    }

    public void setGonPaddingLeft(int gonPaddingLeft) {
        delegate.setGonPaddingLeft(gonPaddingLeft);
    }

    public int getGonPaddingTop() {
        return delegate.getGonPaddingTop();
    }

    public void setGonPaddingTop(int gonPaddingTop) {
        delegate.setGonPaddingTop(gonPaddingTop);
    }

    public int getGonPaddingRight() {
        return delegate.getGonPaddingRight();
    }

    public void setGonPaddingRight(int gonPaddingRight) {
        delegate.setGonPaddingRight(gonPaddingRight);
    }

    public int getGonPaddingBottom() {
        return delegate.getGonPaddingBottom();
    }

    public void setGonPaddingBottom(int gonPaddingBottom) {
        delegate.setGonPaddingBottom(gonPaddingBottom);
    }

    public int getGonMarginLeft() {
        return delegate.getGonMarginLeft();
    }

    public void setGonMarginLeft(int gonMarginLeft) {
        delegate.setGonMarginLeft(gonMarginLeft);
    }

    public int getGonMarginTop() {
        return delegate.getGonMarginTop();
    }

    public void setGonMarginTop(int gonMarginTop) {
        delegate.setGonMarginTop(gonMarginTop);
    }

    public int getGonMarginRight() {
        return delegate.getGonMarginRight();
    }

    public void setGonMarginRight(int gonMarginRight) {
        delegate.setGonMarginRight(gonMarginRight);
    }

    public int getGonMarginBottom() {
        return delegate.getGonMarginBottom();
    }

    public void setGonMarginBottom(int gonMarginBottom) {
        delegate.setGonMarginBottom(gonMarginBottom);
    }
}
