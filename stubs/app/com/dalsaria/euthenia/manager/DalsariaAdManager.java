package com.dalsaria.euthenia.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dalsaria.euthenia.ui.IAdContainer;

/**
 * Plain stand-in for the splash-ad SDK (an ad service, not rebuilt here). There is never an ad to
 * show: the container it hands out reports that through onFailed once it is opened.
 */
public class DalsariaAdManager {
    private static final DalsariaAdManager instance = new DalsariaAdManager();

    public static DalsariaAdManager getInstance() {
        return instance;
    }

    public IAdContainer createSplashAdContainer(Activity activity) {
        return new IAdContainer() {
            private OnAdDisplayListener listener;

            @Override
            public void setOnAdDisplayListener(OnAdDisplayListener listener) {
                this.listener = listener;
            }

            @Override
            public void open() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFailed(new IllegalStateException("no splash ad"));
                        }
                    }
                });
            }
        };
    }
}
