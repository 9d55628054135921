package com.dalvino.downloader.utils;

/**
 * Switches the progress events of the downloads on or off (on by default).
 */
public class FeatureToggle {
    private static final FeatureToggle instance = new FeatureToggle();
    private boolean enabled = true;

    public static FeatureToggle getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
