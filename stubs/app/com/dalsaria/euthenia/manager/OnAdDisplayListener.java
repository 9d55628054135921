package com.dalsaria.euthenia.manager;

/**
 * Stand-in for the splash-ad SDK's display listener (an ad service, not rebuilt here).
 */
public interface OnAdDisplayListener {
    void onFetch();

    void onDisplaying();

    void onFailed(Throwable throwable);

    void onFinished();

    void onClosed();

    void onTerminated();

    void onSkipped();

    void onTriggered();
}
