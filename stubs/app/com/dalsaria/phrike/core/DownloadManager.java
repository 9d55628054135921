package com.dalsaria.phrike.core;

import android.os.Environment;

import com.dalsaria.phrike.entity.DownloadEntry;
import com.dalsaria.phrike.entity.DownloadStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the phrike app downloader (not served here): downloads each entry over HTTP into
 * phrike/ on external storage, trying url, then reurl, then reurl2; pause stops the transfer and
 * resume goes on with a Range request. Every change is told to the watchers, on the worker thread.
 */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();
    private final Map<String, DownloadEntry> entries = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<DataWatcher> watchers = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public interface DataWatcher {
        void onDataChanged(DownloadEntry entry);
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    public void addObserver(DataWatcher watcher) {
        watchers.addIfAbsent(watcher);
    }

    public void removeObserver(DataWatcher watcher) {
        watchers.remove(watcher);
    }

    public DownloadEntry queryDownloadEntry(String appid) {
        return appid == null ? null : entries.get(appid);
    }

    public void add(DownloadEntry entry) {
        entries.put(entry.appid, entry);
        start(entry);
    }

    public void resume(DownloadEntry entry) {
        start(entry);
    }

    public void pause(DownloadEntry entry) {
        entry.pauseRequested = true;
        entry.status = DownloadStatus.pauseding;
        notifyChanged(entry);
    }

    private void start(final DownloadEntry entry) {
        entry.pauseRequested = false;
        entry.status = DownloadStatus.waiting;
        notifyChanged(entry);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File dir = new File(Environment.getExternalStorageDirectory(), "phrike");
                dir.mkdirs();
                File file = new File(dir, entry.appid + ".apk");
                entry.filePath = file.getPath();
                for (String url : new String[]{entry.url, entry.reurl, entry.reurl2}) {
                    if (url == null || url.isEmpty()) continue;
                    try {
                        download(entry, url, file);
                        return;
                    } catch (IOException e) {
                        // try the next address
                    }
                }
                entry.status = DownloadStatus.error;
                notifyChanged(entry);
            }
        });
    }

    private void download(DownloadEntry entry, String url, File file) throws IOException {
        if (paused(entry)) return;
        entry.status = DownloadStatus.connecting;
        notifyChanged(entry);
        long done = file.exists() ? file.length() : 0;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (done > 0) conn.setRequestProperty("Range", "bytes=" + done + "-");
        int code = conn.getResponseCode();
        if (code != 200 && code != 206) throw new IOException("HTTP " + code);
        if (code == 200) done = 0;
        entry.totalLength = done + conn.getContentLength();
        entry.status = DownloadStatus.downloading;
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, code == 206)) {
            byte[] buf = new byte[8192];
            int n;
            int lastPercent = -1;
            while ((n = in.read(buf)) != -1) {
                if (paused(entry)) return;
                out.write(buf, 0, n);
                done += n;
                entry.currentLength = done;
                entry.progress = entry.totalLength > 0 ? done * 100.0 / entry.totalLength : 0;
                if ((int) entry.progress != lastPercent) {
                    lastPercent = (int) entry.progress;
                    notifyChanged(entry);
                }
            }
        }
        entry.progress = 100;
        entry.status = DownloadStatus.completed;
        notifyChanged(entry);
    }

    private boolean paused(DownloadEntry entry) {
        if (entry.pauseRequested) {
            entry.status = DownloadStatus.paused;
            notifyChanged(entry);
        }
        return entry.pauseRequested;
    }

    private void notifyChanged(DownloadEntry entry) {
        for (DataWatcher watcher : watchers) {
            watcher.onDataChanged(entry);
        }
    }
}
