/*
 * Adapts the untyped Observer callback to a typed one: update forwards only DownloadEntry
 * payloads, such as those EntryCache.save sends, to onEntryChanged and ignores anything else, null
 * included.
 */
package com.dalvino.downloader.cache;

import com.dalvino.downloader.model.DownloadEntry;

import java.util.Observable;
import java.util.Observer;

public abstract class EntryObserver implements Observer {
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof DownloadEntry) {
            onEntryChanged((DownloadEntry) data);
        }
    }

    public abstract void onEntryChanged(DownloadEntry entry);
}
