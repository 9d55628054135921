package com.dalsaria.gonzalez.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the Gon view library's GonProgressBar (not served here): the plain Android ProgressBar.
 */
public class GonProgressBar extends ProgressBar {

    public GonProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
