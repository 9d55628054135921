package com.norsavan.rubbish.view.cleanEnd.leanbacksource;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lays its items out in one row from the left padding, vertically centred, with the given spacing
 * between them (negative: items overlap). D-pad focus goes to the items and moves along the row.
 */
public class HorizontalGridView extends RecyclerView {
    private int horizontalSpacing;

    public HorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    public void setHorizontalSpacing(int spacing) {
        horizontalSpacing = spacing;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = (b - t - child.getMeasuredHeight()) / 2;
            child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + horizontalSpacing;
        }
    }
}
