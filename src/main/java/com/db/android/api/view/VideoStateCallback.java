/*
 * Callback that tells a listener a video state changed, without passing any details.
 */
package com.db.android.api.view;

public interface VideoStateCallback {
    void onStateChanged();
}
