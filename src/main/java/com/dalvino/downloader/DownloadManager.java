package com.dalvino.downloader;

import android.content.Context;
import android.content.Intent;

import com.dalvino.downloader.cache.EntryCache;
import com.dalvino.downloader.cache.EntryObserver;
import com.dalvino.downloader.core.DownloadService;
import com.dalvino.downloader.db.DownloadStore;
import com.dalvino.downloader.model.DownloadEntry;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The download manager (singleton). Starts downloads through the
 * {@link DownloadService}, registers observers for entry changes and
 * gives access to the entries stored in the database.
 */
public class DownloadManager {
    /**
     * Created once by getInstance and keeps the first Context passed in.
     */
    public static DownloadManager instance;
    private final Context context;
    public  OkHttpClient httpClient = null;
    private long lastTriggerTime = 0;

    private DownloadManager(Context context) {
        this.context = context;

        if (httpClient == null) {

            // The client builder
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

            // Redirects and connection retries are off, so 3xx responses and connection failures
            // are left to the caller. Every timeout is 5 s.
            httpClient = builder.followRedirects(false)
                    .readTimeout(5000, TimeUnit.MILLISECONDS)
                    .connectTimeout(5000, TimeUnit.MILLISECONDS)
                    .writeTimeout(5000, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(false)
                    .build();
        }

        // Run the service
        Intent serviceIntent = new Intent(context, DownloadService.class);
        // Starts DownloadService without extras so it is running before any download request.
        context.startService(serviceIntent);
    }

    /**
     * Factory Method for Download manager initialization.
     * The DownloadManager class is a singleton.
     *
     * @param context
     * @return
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /**
     * A request that arrives within the configured interval of the last accepted one is dropped
     * silently, not queued.
     */
    public void startDownload(DownloadEntry entry) {
        if(isIntervalElapsed()) {
            Intent serviceIntent = new Intent(context, DownloadService.class);
            serviceIntent.putExtra("key_download_entry", entry);
            serviceIntent.putExtra("key_download_action", 1);
            context.startService(serviceIntent);
        }
    }

    /**
     * Example: with the 1000 ms interval, a call exactly 1000 ms after the last accepted one is
     * rejected because the check is strict. Only accepted calls move lastTriggerTime.
     */
    private boolean isIntervalElapsed() {
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - lastTriggerTime;

        if (elapsedTime > DownloadConfig.getInstance().getInterval()) {
            lastTriggerTime = currentTime;
            return true;
        }

        return false;
    }

    /**
     * register a observer to observe the state change of each DownloadEntry
     *
     * @param observer
     */
    public void registerObserver(EntryObserver observer) {
        EntryCache.getInstance(context).addObserver(observer);
    }

    /**
     * unregister the specified observer
     *
     * @param observer
     */
    public void unregisterObserver(EntryObserver observer) {
        EntryCache.getInstance(context).deleteObserver(observer);
    }


    public DownloadEntry getEntry(String id) {

        return DownloadStore.getInstance(context).getEntryById(id);
    }


    public void removeDownload(boolean isDeleteFile, String url, String id) {

        // The cache entry is removed before the file is resolved. If no stored entry has a
        // filePath for the url, getDownloadFile creates an empty file, which is then deleted here.
        EntryCache.getInstance(context).removeEntry(id);

        //删除文件
        if (isDeleteFile) {
            File file = DownloadConfig.getInstance().getDownloadFile(url, context);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
