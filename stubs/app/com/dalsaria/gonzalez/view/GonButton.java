package com.dalsaria.gonzalez.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the Gon view library's GonButton (not served here): the plain Android Button.
 */
public class GonButton extends Button {

    public GonButton(Context context) {
        super(context);
    }

    public GonButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GonButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
