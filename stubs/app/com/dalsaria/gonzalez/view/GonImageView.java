package com.dalsaria.gonzalez.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the Gon view library's GonImageView (not served here): the plain Android ImageView.
 */
public class GonImageView extends ImageView {

    public GonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
