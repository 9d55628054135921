/*
 * Runs downloads as a started Android service: intents carry an action code and an entry or entry
 * list, which it turns into starting, queueing, pausing, restarting or cancelling work. Up to a
 * limit read from DownloadConfig, entries run as DownloadTasks in runningTasks, and the rest wait
 * in waitingQueue. Tasks report back by posting coded messages to the handler. The handler updates
 * both collections, starts the next waiting entry and saves the entry to EntryCache so observers
 * see the change. On creation it reloads stored entries and demotes interrupted ones.
 */
package com.dalvino.downloader.core;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.dalvino.downloader.DownloadConfig;
import com.dalvino.downloader.db.DownloadStore;
import com.dalvino.downloader.model.DownloadEntry;
import com.dalvino.downloader.model.DownloadStatus;
import com.dalvino.downloader.cache.EntryCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

@SuppressLint("NewApi")
public class DownloadService extends Service {

    private ExecutorService executor;
    private EntryCache entryCache;
    private DownloadStore database;
    /**
     * Static, so the running set and the waiting queue outlive any single service instance; keyed
     * by entry id, which startTask checks to avoid starting an id twice.
     */
    private static HashMap<String, DownloadTask> runningTasks = new HashMap<String, DownloadTask>();
    public Context context;

    /**
     * Built without a looper argument on the thread that creates the service, so task messages are
     * handled there one at a time, not on worker threads. Codes come from DownloadTask: 1
     * cancelled, 2 progress, 3 paused, 4 finished, 5 connecting.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:// 取消下载
                    // cancelDownload has already removed the task, so checkNext finds none and
                    // only starts the next waiting entry.
                    cancelDownload((DownloadEntry) msg.obj);
                    checkNext((DownloadEntry) msg.obj);
                    return;
                case 3:// 暂停下载
                    pauseDownload((DownloadEntry) msg.obj);
                    checkNext((DownloadEntry) msg.obj);
                    break;
                case 4:// 下载完成
                    checkNext((DownloadEntry) msg.obj);
                    break;
                case 6:
                    checkNext((DownloadEntry) msg.obj);
                    break;
                default:
                    break;
            }

            // Runs for every message but 1, whose entry cancelDownload has just removed, including 2
            // and 5, which take no branch, so each event is broadcast to cache observers.
            entryCache.save((DownloadEntry) msg.obj);
        }

    };


    /**
     * 从任务列表中查找是否有其他正在等待中的任务并开启
     */
    private void checkNext(DownloadEntry entry) {
        Log.d("test", getClass().getName() + "-----------------checkNext");
        // Removing the task before polling frees its slot, so addDownload sees one fewer running
        // task. For example, with a limit of 2 and two tasks running, a finished task drops the
        // count to 1 and the polled entry starts instead of being re-queued.
        DownloadTask task = runningTasks.remove(entry.id);// 移走当前任务
        if (task != null) {
            task.cancel();
        }

        DownloadEntry next = waitingQueue.poll();
        if (next != null) {
            addDownload(next);
        }

    }


    private static LinkedBlockingDeque<DownloadEntry> waitingQueue = new LinkedBlockingDeque<DownloadEntry>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newCachedThreadPool();
        context = getApplicationContext();
        entryCache = EntryCache.getInstance(getApplicationContext());
        database = DownloadStore.getInstance(getApplicationContext());
        restoreEntries();// 初始化entry
    }

    /**
     * Entries stored as downloading or waiting are demoted: range-capable ones to paused, the rest
     * to idle with their progress reset by resetDownload. When DownloadConfig is enabled they go
     * back through addDownload; otherwise only the new status is persisted. Every loaded entry is
     * then put into the cache without notifying observers.
     */
    private void restoreEntries() {
        ArrayList<DownloadEntry> entries = database.getAllEntries();
        if (entries != null) {
            for (DownloadEntry entry : entries) {
                if (entry.status == DownloadStatus.downloading || entry.status == DownloadStatus.waiting) {// 如果有下载中和等待的entry
                    if (DownloadConfig.getInstance().isEnabled()) {
                        if (entry.isSupportRange) {
                            entry.status = DownloadStatus.paused;
                        } else {
                            entry.status = DownloadStatus.idle;
                            entry.resetDownload(context);
                        }
                        // addDownload saves the entry itself when queueing it, and the task's
                        // start saves it as connecting, so no database.save is needed here.
                        addDownload(entry);// 添加
                    } else {
                        // persist the restored download status to database.
                        if (entry.isSupportRange) {
                            entry.status = DownloadStatus.paused;
                        } else {
                            entry.status = DownloadStatus.idle;
                            entry.resetDownload(context);
                        }
                        database.save(entry);
                    }
                }
                entryCache.putEntry(entry.id, entry);
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // context is assigned in onCreate too, so that restored entries have it.
        context=getApplicationContext();
        // handle the Intent.
        if (intent != null) {
            DownloadEntry entry = (DownloadEntry) intent.getSerializableExtra("key_download_entry");
            // retrieve the download entry from EntryCache if it is cached.
            if (entry != null && entryCache.containsEntry(entry.id)) {
                entry = entryCache.getEntry(entry.id);
            }
            doAction(intent.getIntExtra("key_download_action", -1), entry);
        }

        // handle the batch operation
        if (intent == null) {
            return Service.START_STICKY;
        }
        @SuppressWarnings("unchecked")
        List<DownloadEntry> entries = (List<DownloadEntry>) intent.getSerializableExtra("key_download_all_entry");
        // The batch list shares the action extra with the single-entry path; only codes 7 and 8
        // act here, and doAction ignores both.
        int action = intent.getIntExtra("key_download_action", -1);
        if (entries != null && entries.size() > 0) {
            doBatchAction(action, entries);
        }

        return Service.START_STICKY;
    }

    private void doBatchAction(int action, List<DownloadEntry> entries) {
        switch (action) {
            case 7:
                addEntries(entries);
                break;
            case 8:
                cancelEntries(entries);
                break;
            default:
                break;
        }
    }

    private void doAction(int action, DownloadEntry entry) {
        switch (action) {
            case 1:
                Log.d("test", getClass().getName() + "----------------doAction: addDownloadEntry");
                addDownload(entry);
                break;
            case 2:
                pauseDownload(entry);
                break;
            case 3:
                restartDownload(entry);
                break;
            case 4:
                cancelDownload(entry);
                break;
            case 5:
                pauseAll();
                break;
            case 6:
                resumeAll();
                break;
            default:
                break;
        }
    }

    private void addEntries(List<DownloadEntry> entries) {
        if (entries != null) {
            for (DownloadEntry entry : entries) {
                addDownload(entry);
            }
        }
    }

    private void cancelEntries(List<DownloadEntry> entries) {
        if (entries != null) {
            for (DownloadEntry entry : entries) {
                cancelDownload(entry);
            }
        }
    }

    private void resumeAll() {
        ArrayList<DownloadEntry> entries = entryCache.getPausedEntries();
        if (entries != null) {
            for (DownloadEntry e : entries) {
                addDownload(e);
            }
        }
    }

    private void pauseAll() {
        // Drains the whole waiting queue, marking each entry paused and broadcasting it, so a
        // later checkNext finds nothing to start.
        while (waitingQueue.iterator().hasNext()) {
            DownloadEntry entry = waitingQueue.poll();
            entry.status = DownloadStatus.paused;
            entryCache.save(entry);
        }

        Set<Map.Entry<String, DownloadTask>> entries = runningTasks.entrySet();
        for (Map.Entry<String, DownloadTask> kvp : entries) {
            // Running tasks only get their pause flag set, and the map is then cleared. When a
            // paused message for one of them reaches the handler, pauseDownload finds no task and
            // marks and saves the entry itself.
            kvp.getValue().pause();
        }
        runningTasks.clear();
    }


    private void addDownload(DownloadEntry entry) {
        // getRetryCount serves here as the cap on concurrent tasks. With a cap of 3 and 3 running,
        // a fourth entry is queued, marked waiting, persisted and broadcast, and an entry already
        // queued is only re-marked. Below the cap the entry starts at once.
        if (runningTasks.size() >= DownloadConfig.getInstance().getRetryCount()) {
            if (waitingQueue.contains(entry)) {
                if (entry.status != DownloadStatus.waiting) {
                    entry.status = DownloadStatus.waiting;
                    DownloadStore.getInstance(context).save(entry);
                    entryCache.save(entry);
                }
            } else {
                waitingQueue.offer(entry);
                entry.status = DownloadStatus.waiting;
                DownloadStore.getInstance(context).save(entry);
                entryCache.save(entry);
            }
        } else {
            startTask(entry);
        }
    }

    /**
     * 重启下载(暂停的重新下载)
     */
    private void restartDownload(DownloadEntry entry) {
        addDownload(entry);
    }

    /**
     * 取消
     */
    private void cancelDownload(DownloadEntry entry) {
        deleteDownloadFile(entry.id);
        // A running task only gets its cancel flag set and its entry marked cancelled; an entry
        // with no task is taken out of the waiting queue instead.
        DownloadTask task = runningTasks.remove(entry.id);
        if (task != null) {
            task.cancel();
            if (task.getEntry() != null) {
                task.getEntry().status = DownloadStatus.cancelled;
            }
        } else {
            waitingQueue.remove(entry);
        }

        entry.status = DownloadStatus.cancelled;
        // EntryCache.remove also deletes the database record but does not notify observers.
        entryCache.remove(entry);
    }

    /**
     * 暂停
     */
    private void pauseDownload(DownloadEntry entry) {
        // A task found here is flagged paused and removed, with no status change or broadcast on
        // this path. Without a task, the entry leaves the waiting queue and is broadcast, keeping
        // a completed status instead of overwriting it with paused.
        DownloadTask task = runningTasks.remove(entry.id);
        if (task != null) {
            task.pause();
        } else {
            waitingQueue.remove(entry);
            if (entry.status == DownloadStatus.completed) {
                entry.status = DownloadStatus.completed;
                entryCache.save(entry);
            } else {
                entry.status = DownloadStatus.paused;
                entryCache.save(entry);
            }

        }
    }

    /**
     * 开启一个任务
     */
    private synchronized void startTask(DownloadEntry entry) {
        // Synchronized and skips ids already in runningTasks, so repeated add or resume calls for
        // a running entry start no second task.
        if (runningTasks != null && entry != null && !runningTasks.containsKey(entry.id)) {
            DownloadTask task = new DownloadTask(entry, handler, executor, context);

            if (task != null) {
                task.start();
                runningTasks.put(entry.id, task);
            }

        }
    }

    private void deleteDownloadFile(String id) {
        File file = DownloadConfig.getInstance().getDownloadFile(id, context);
        if (file.exists()) {
            file.delete();
        }
    }
}
