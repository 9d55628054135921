package com.dalsaria.gonzalez.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Stand-in for the Gon view library's GonRelativeLayout (not served here): the plain Android RelativeLayout.
 */
public class GonRelativeLayout extends RelativeLayout {

    public GonRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
