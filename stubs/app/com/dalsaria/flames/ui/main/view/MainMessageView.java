package com.dalsaria.flames.ui.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalsaria.flames.provider.dal.net.http.entity.message.ALLMessagePageData;

/**
 * Stand-in for the message library's panel (not served here): a focusable text view that shows
 * one line for each message.
 */
public class MainMessageView extends TextView {

    public MainMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public void setMessageData(ALLMessagePageData data) {
        StringBuilder text = new StringBuilder();
        if (data != null && data.getMessages() != null) {
            for (ALLMessagePageData.Message m : data.getMessages()) {
                if (text.length() > 0) text.append('\n');
                text.append(m.getTitle()).append("  ").append(m.getContent());
            }
        }
        setText(text);
    }
}
