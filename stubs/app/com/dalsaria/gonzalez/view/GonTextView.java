package com.dalsaria.gonzalez.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the Gon view library's GonTextView (not served here): the plain Android TextView.
 */
public class GonTextView extends TextView {

    public GonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
