package com.dalsaria.euthenia.ui;

import com.dalsaria.euthenia.manager.OnAdDisplayListener;

/**
 * Stand-in for the splash-ad SDK's container (an ad service, not rebuilt here).
 */
public interface IAdContainer {
    void setOnAdDisplayListener(OnAdDisplayListener listener);

    void open();
}
