package com.dalvino.downloader.model;

/**
 * Represents all possible statuses for one download.
 *
 */
public enum DownloadStatus {

    /**
     * Values are stored by name in the database, so renaming one breaks reading existing rows.
     */
    idle, waiting, connecting, downloading, paused, pauseding, resumed,
    cancelled, completed, error, initialize

}
