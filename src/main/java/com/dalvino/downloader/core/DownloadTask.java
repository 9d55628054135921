/*
 * Drives one entry's download. start records the entry as connecting, or resets it and deletes its
 * records when the store already holds it as completed, then hands a DownloadWorker to the shared
 * executor. The worker calls back through the DownloadListener methods, and each callback posts
 * the entry to the service's handler with a code: 5 connecting, 2 progress, 4 finished, 3 paused,
 * 1 cancelled. pause and cancel only set flags on the shared entry.
 */
package com.dalvino.downloader.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalvino.downloader.DownloadConfig;
import com.dalvino.downloader.db.DownloadStore;
import com.dalvino.downloader.model.DownloadEntry;
import com.dalvino.downloader.model.DownloadStatus;
import com.dalvino.downloader.cache.EntryCache;
import com.dalvino.downloader.utils.FeatureToggle;

import java.io.File;
import java.util.concurrent.ExecutorService;

public class DownloadTask implements DownloadWorker.DownloadListener {

    private DownloadEntry entry;
    private Handler handler;
    private Context context;
    private ExecutorService executor;
    private File file;

    public DownloadTask(DownloadEntry entry, Handler handler, ExecutorService executor, Context context) {
        this.entry = entry;
        this.handler = handler;
        this.executor = executor;
        this.file = DownloadConfig.getInstance().getDownloadFile(entry.url, context);
        this.context = context;
    }


    public void pause() {
        entry.isPaused = true;
    }


    public void cancel() {
        entry.isCannceled = true;
    }


    public void start() {
        if (DownloadStore.getInstance(context).getStatus(entry.id) == DownloadStatus.completed) {
            // 已完成的任务：重置下载并删除记录，接着重新开始下载
            entry.resetDownload(context);
            DownloadStore.getInstance(context).deleteEntry(entry);
            EntryCache.getInstance(context).remove(entry);
        } else {
            entry.status = DownloadStatus.connecting;
            DownloadStore.getInstance(context).save(entry);
            sendEvent(entry, 5);
        }
        launch();
    }

    private void launch() {
        entry.isPaused = false;
        // Every launch clears the pause flag left by an earlier pause and marks the entry
        // range-capable before the worker is submitted.
        entry.isSupportRange = true;
        try {
            startWorker();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startWorker() {
        DownloadWorker worker = new DownloadWorker(context, entry,
                file, this);
        executor.execute(worker);
    }


    private void sendEvent(DownloadEntry obj, int what) {

        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);

    }


    @Override
    public synchronized void onProgress(int progress) {
        // The progress argument is ignored; the percentage comes from the entry's byte counts,
        // with currentLength capped at totalLength, so 512 of 2048 gives 25.0. A zero totalLength
        // skips the update and avoids division by zero.
        if (FeatureToggle.getInstance().isEnabled() && entry.totalLength != 0) {
            if (entry.currentLength > entry.totalLength)
                entry.currentLength = entry.totalLength;

            entry.progress = ((float) entry.currentLength / (float) entry.totalLength) * 100;
            sendEvent(entry, 2);
        }
    }


    @Override
    public synchronized void onFinished() {
        sendEvent(entry, 4);
    }


    @Override
    public synchronized void onPaused() {
        sendEvent(entry, 3);
    }


    @Override
    public void onCancelled() {
        sendEvent(entry, 1);
    }


    public DownloadEntry getEntry() {
        return entry;
    }
}
