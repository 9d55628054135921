package com.dalsaria.gonzalez.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Gon view library's GonView (not served here): the plain Android View.
 */
public class GonView extends View {

    public GonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
