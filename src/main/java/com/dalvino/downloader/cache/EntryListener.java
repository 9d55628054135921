/*
 * Callback contract for an entry's status change, a created task with its url, path, state code
 * and message, and a saved file.
 */
package com.dalvino.downloader.cache;

import com.dalvino.downloader.model.DownloadEntry;

import java.io.File;

public interface EntryListener {

    void onStatusChanged(DownloadEntry entry);

    void onTaskCreated(String url, DownloadEntry entry, String path, int state, String msg);

    void onFileSaved(String url, File file);
}
