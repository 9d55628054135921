/*
 * Keeps one process-wide map of download entries keyed by id, in insertion order, and acts as the
 * Observable that pushes entry changes to observers. save stores an entry and notifies observers
 * with it. putEntry, getEntry and containsEntry only touch the map. remove and removeEntry drop
 * the entry and also delete its record through DownloadStore, without notifying anyone.
 */
package com.dalvino.downloader.cache;

import android.content.Context;

import com.dalvino.downloader.db.DownloadStore;
import com.dalvino.downloader.model.DownloadEntry;
import com.dalvino.downloader.model.DownloadStatus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

public class EntryCache extends Observable {
    /**
     * Created lazily by getInstance; the first caller's context is kept for every later
     * DownloadStore call.
     */
    private static EntryCache instance;


    private LinkedHashMap<String, DownloadEntry> entries;
    private final Context context;

    private EntryCache(Context context) {
        this.context = context;
        entries = new LinkedHashMap<String, DownloadEntry>();
    }

    public static synchronized EntryCache getInstance(Context context) {
        if (instance == null) {
            instance = new EntryCache(context);
        }
        return instance;
    }

    public void save(DownloadEntry entry) {
        if(entry==null){
            return;
        }
        // Both setChanged and notifyObservers are needed, because Observable skips notification
        // unless the changed flag is set.
        entries.put(entry.id, entry);
        setChanged();
        notifyObservers(entry);
    }

    public void remove(DownloadEntry entry) {
        entries.remove(entry.id);
        DownloadStore.getInstance(context).deleteEntry(entry);
    }

    public ArrayList<DownloadEntry> getPausedEntries() {
        // Stays null until a paused entry is found, so callers get null rather than an empty list
        // when none are paused.
        ArrayList<DownloadEntry> pausedEntries = null;
        Set<Map.Entry<String, DownloadEntry>> entrySet = entries.entrySet();
        for (Map.Entry<String, DownloadEntry> kvp : entrySet) {
            if (kvp.getValue().status == DownloadStatus.paused) {
                if (pausedEntries == null) {
                    pausedEntries = new ArrayList<DownloadEntry>();
                }
                pausedEntries.add(kvp.getValue());
            }
        }
        return pausedEntries;
    }

    public DownloadEntry getEntry(String id) {
        return entries.get(id);
    }

    public void putEntry(String id, DownloadEntry entry) {
        entries.put(id, entry);
    }

    public boolean containsEntry(String id) {
        return entries.containsKey(id);
    }

    public void removeEntry(String id) {
        entries.remove(id);
        DownloadStore.getInstance(context).deleteEntryById(id);
    }
}
