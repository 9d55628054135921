package com.dalsaria.phrike.entity;

/**
 * Stand-in for the phrike downloader's statuses (not served here).
 */
public enum DownloadStatus {
    idle, waiting, start, connecting, downloading, pauseding, paused, resumed, completed, error
}
