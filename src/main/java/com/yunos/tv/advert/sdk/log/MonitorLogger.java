/*
 * Counts ad monitor URLs in a private SharedPreferences file and reports each stored count by
 * requesting the URL on a background HandlerThread. onEvent stores each valid URL's count under
 * the URL and its md5 under "md5."+URL, adds the URLs to an in-memory hot list, and posts message
 * 0. The worker then uploads the hot URLs and every stored URL, one request per counted
 * impression, removing entries as their counts reach zero. start first prunes inconsistent
 * entries. The prefs editor and hot list are shared between caller threads and the worker.
 */
package com.yunos.tv.advert.sdk.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.yunos.tv.advert.sdk.utils.ConnectorProvider;
import com.yunos.tv.advert.sdk.utils.Platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 概述：监播检测日志<br>
 * 功能：广告播放展示量等各类数据上报<br>
 * 实现逻辑：<br>
 * 1、监播地址异步上传<br>
 * 2、广告播放呈现时，记录监播地址
 */
public class MonitorLogger {
    private final int maxRetries = 5;
    //5 days = 5 * 24 * 60 * 60 * 1000ms
    private final long expiryMillis = 432000000;
    //事件日志
    private static AdEventLogger eventLogger = null;

    private Context context = null;
    private HandlerThread workerThread = null;
    private Handler workerHandler = null;
    //文件访问接口
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor prefsEditor = null;
    //待上报的监播地址
    private ArrayList<String> hotUrls = new ArrayList<String>();
    private boolean idle = false;

    //构造函数
    public MonitorLogger(Context appContext, AdEventLogger eventLogger) {
        //赋值
        this.context = appContext;
        // The static field is assigned through this, so the most recently built MonitorLogger sets
        // the logger for every instance.
        this.eventLogger = eventLogger;
        //生成动态日志保存文件
        this.prefs = this.context.getSharedPreferences("advertimpressions", this.context.MODE_PRIVATE);
        // One editor is shared by all writers until uploadImpressions replaces it.
        this.prefsEditor = prefs.edit();

        //创建工作线程
        workerThread = new HandlerThread("MonitorLoggerWorker");
        // The thread must be started before getLooper is called, because getLooper only returns a
        // looper for a started thread.
        workerThread.start();
        //创建工作线程Handler
        workerHandler = new UploadHandler(workerThread.getLooper());
    }

    /**
     * Runs on the caller's thread, so disk writes happen here and only the upload moves to the
     * worker. An upload is scheduled even when the info is invalid, so URLs stored earlier still
     * get sent.
     */
    public void onEvent(AdEventLogger.LogEvent logEvent) {
        AdEventLogger.LogEvent.MonitorInfo monitorInfo = logEvent.getMonitorInfo();
        if (null != monitorInfo) {
            ArrayList<String> urls = monitorInfo.getUrls();
            String md5 = monitorInfo.getMonitorKey();
            //处理记录地址
            if ((null != urls) && (null != md5)) {
                recordImpressions(urls, md5);
            } else {
                //监播信息无效
                AdLog.logError("MonitorLogger:", "monitor info invalid urls=" + urls + " md5=" + md5);
            }
            scheduleUpload();
        }
    }

    //开始检测
    public void start() {
        //异常停机清理
        cleanupOrphans();
        // Cleanup commits before the upload message is posted, so the pass it schedules sees the
        // pruned data.
        scheduleUpload();
    }

    //异常停机清理
    private void cleanupOrphans() {
        // Keys come in three kinds: a URL holding its int count, "md5."+URL holding that URL's
        // md5, and "ts."+md5 holding a long. Every meta key is first gathered as a candidate for
        // removal.
        Set<String> keys = this.prefs.getAll().keySet();
        //日志保存的时长
        HashMap<String, Long> expiredTime = new HashMap<String, Long>();
        HashMap<String, String> orphanMetaKeys = new HashMap<String, String>();

        for (String key : keys) {
            if (isTsKey(key)) {
                //返回 key 所关联的 Long 值
                //public long getLong (String key, long defValue)
                expiredTime.put(key, this.prefs.getLong(key, 0));
            } else {
                if (isMd5Key(key)) {
                    orphanMetaKeys.put(key, this.prefs.getString(key, ""));
                }
            }
        }

        // A URL key with a positive count and a non-empty md5 entry keeps both its md5 key and the
        // ts key of that md5. Example: URL U with count 2 and md5 M keeps md5.U and ts.M, while a
        // ts key for an md5 that no kept URL names is removed below.
        for (String key : keys) {
            if (isMetaKey(key)) {
                continue;
            }
            //返回 key 所关联的 int 值
            //public int getInt (String key, int defValue)
            int value = this.prefs.getInt(key, 0);
            // A zero or negative count is dropped. Its md5 entry stays in orphanMetaKeys and is
            // removed with the other orphans.
            if (value <= 0) {
                AdLog.logError("MonitorLogger:", "value=" + value + " invalid, remove invalid " + " url=" + key);
                this.prefsEditor.remove(key);
                continue;
            }
            String md5 = this.prefs.getString(md5Key(key), "");
            if (TextUtils.isEmpty(md5)) {
                AdLog.logError("MonitorLogger:", "no md5 info, remove invalid " + " url=" + key);
                this.prefsEditor.remove(key);
                continue;
            }
            orphanMetaKeys.remove(md5Key(key));
            expiredTime.remove(tsKey(md5));
        }

        for (Map.Entry<String, Long> expiredEntry : expiredTime.entrySet()) {
            String midString = expiredEntry.getKey();
            this.prefsEditor.remove(midString);
            AdLog.logError("MonitorLogger:", "remove orphan key=" + midString);
        }

        for (Map.Entry<String, String> MetaKey: orphanMetaKeys.entrySet()) {
            String metaKey = MetaKey.getKey();
            this.prefsEditor.remove(metaKey);
            AdLog.logError("MonitorLogger:", "remove orphan key=" + metaKey);
        }

        // All removals are written in one synchronous commit.
        this.prefsEditor.commit();
    }


    private synchronized void addHotUrls(ArrayList<String> urls) {
        this.hotUrls.addAll(urls);
    }

    /**
     * Swaps in a new list under the lock and returns the old one. The worker can then iterate the
     * old list without the lock while onEvent adds to the new one.
     */
    private synchronized ArrayList<String> drainHotUrls() {
        ArrayList<String> hotUrls = this.hotUrls;
        this.hotUrls = new ArrayList<String>();
        return hotUrls;
    }

    //监播检测上报任务调度
    private void scheduleUpload() {
        //如果 Handler的消息队列中 有指定what的消息存在
        boolean hasMessage = this.workerHandler.hasMessages(0);
        // A queued pass reads prefs when it runs, so it will also send what was just recorded. A
        // burst of events therefore posts only one message 0.
        if (hasMessage) {
            return;
        }
        //标记非空闲
        this.idle = false;
        //发送消息到Handler消息队列
        //public final Message obtainMessage(int what) Return a new Message instance from the global pool.
        //int what 0表示 监播任务开启
        workerHandler.sendMessage(workerHandler.obtainMessage(0));
    }

    //时间key标志
    private String tsKey(String md5) {
        // Keyed by md5 rather than URL, so all URLs of one ad share a single ts entry.
        return "ts." + md5;
    }

    //MD5Key标志
    private String md5Key(String url) {
        return "md5." + url;
    }

    private boolean isTsKey(String key) {
        return key.startsWith("ts.");
    }

    private boolean isMd5Key(String key) {
        return key.startsWith("md5.");
    }

    private boolean isMetaKey(String key) {
        return isTsKey(key) || isMd5Key(key);
    }

    //文件记录持久化
    private synchronized void recordImpression(String url, String md5) {
        AdLog.logDebug("MonitorLogger:", "add impressions:" + url);
        // Read, add one, write back with the url's md5 entry, committed before returning.
        int count = this.prefs.getInt(url, 0);
        ++count;
        this.prefsEditor.putInt(url, count);
        this.prefsEditor.putString(md5Key(url), md5);
        this.prefsEditor.commit();
    }

    //移除日志
    private void removeUrl(String url) {
        this.prefsEditor.remove(url);
        this.prefsEditor.remove(md5Key(url));
        this.prefsEditor.commit();
    }

    //地址验证记录
    private void recordImpressions(ArrayList<String> urls, String md5) {
        // Invalid URLs are not counted but are still added to the hot list below.
        // uploadImpressions later logs them and removes them without making a request.
        for (String url : urls) {
            boolean isUrl = URLUtil.isValidUrl(url);
            if (isUrl) {
                recordImpression(url, md5);
            } else {
                AdLog.logError("MonitorLogger:", "impressions:" + url + " is not valid url");
            }
        }
        addHotUrls(urls);
    }

    //监播上报，最多尝试3次
    private boolean uploadWithRetry(String url) {
        boolean uploaded = false;
        // Makes up to three attempts with no delay between them, and the logged try value counts
        // down 2, 1, 0. A success reports a MonitorOkEvent before returning true.
        for (int tryTime = 3; 0 < tryTime; tryTime--) {
            AdLog.logDebugAlways("MonitorLogger:", "try uploadplayimpressions to " + url + " try=" + (tryTime - 1));
            boolean isChecked = ConnectorProvider.getConnector().checkUrl(url);
            if (isChecked) {
                AdLog.logDebugAlways("MonitorLogger:", "uploaded playimpressions to " + url);
                sendMonitorEvent(url);
                uploaded = true;
                break;
            }
        }
        return uploaded;
    }

    //监播上报内部处理
    private void uploadImpressions(String url) {
        synchronized (this) {
            // A fresh editor is taken under the object lock, the same lock recordImpression holds
            // while it writes through the editor.
            prefsEditor = prefs.edit();
        }
        AdLog.logDebugAlways("MonitorLogger:", "uploadSingleImpressions url=" + url);

        int value = this.prefs.getInt(url, 0);
        boolean isUrl = URLUtil.isValidUrl(url);
        if (isUrl) {
            // One upload per stored impression. A failure stops the loop and leaves the remaining
            // count stored for a later pass: a count of 3 with the third upload failing leaves 1.
            // Each upload takes one off the count stored now, so impressions recorded meanwhile
            // stay. At zero, both the count and its md5 entry are removed. A URL with no stored
            // count sends nothing.
            for (int remaining = value; 0 < value; value--) {
                boolean uploaded = uploadWithRetry(url);
                if (!uploaded) {
                    break;
                }

                synchronized (this) {
                    remaining = this.prefs.getInt(url, 0) - 1;
                    if (remaining == 0) {
                        this.removeUrl(url);
                    } else {
                        this.prefsEditor.putInt(url, remaining);
                    }
                    this.prefsEditor.apply();
                }
            }
            this.prefsEditor.commit();
        } else {
            AdLog.logError("MonitorLogger:", "impressions:" + url + " is not valid url, do not touch");
            // An invalid key is deleted together with its md5 entry and is never requested.
            this.removeUrl(url);
        }
    }

    //上报待上报的监播地址
    private void uploadHotUrls() {
        // The list is drained once per call, so an empty list makes this a no-op.
        ArrayList<String> hotUrls = drainHotUrls();
        for (String hotUrl : hotUrls) {
            AdLog.logDebug("MonitorLogger:", "upload hot url=" + hotUrl);
            uploadImpressions(hotUrl);
        }
    }

    //日志上报
    private void uploadPending() {
        //无网络时不上报
        if ((null != context) && (!Platform.isNetworkConnected(context))) {
            AdLog.logDebugAlways("MonitorLogger:", "no network, do not upload impressions");
            return;
        }

        // Every stored URL gets a pass, in map order, and hot URLs recorded since the last drain
        // are uploaded before each one. If all of a hot URL's uploads succeed, its entry is gone
        // by the time it is reached as a stored key, so nothing more is sent for it.
        Set<String> keys = this.prefs.getAll().keySet();
        //监播数据上报
        for (String key : keys) {
            if (isMetaKey(key)) {
                continue;
            }
            uploadHotUrls();
            uploadImpressions(key);
        }
    }

    //取消上报
    private void cancelUploadMessage() {
        // Message 1 only registers the idle handler, so dropping it restarts the 60-second wait.
        this.workerHandler.removeMessages(1);
    }

    private void scheduleUploadMessage() {
        // Any earlier message 1 is removed, so at most one delayed message 1 is pending.
        this.workerHandler.removeMessages(1);
        //60s后发送
        this.workerHandler.sendMessageDelayed(this.workerHandler.obtainMessage(1), 60000);
    }

    //注册空闲处理器
    private void registerIdleHandler() {
        // This runs inside handleMessage on the worker thread, so the queue is the worker's queue.
        MessageQueue queue = Looper.myQueue();
        //空闲时标记idle
        queue.addIdleHandler(this.idleHandler);
    }

    class UploadHandler extends Handler {
        public UploadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Cancelling first means message 1 fires only after 60 seconds with no message 0
            // handled in between.
            cancelUploadMessage();
            switch (msg.what) {
                case 0:
                    //上报监播数据
                    uploadPending();
                    scheduleUploadMessage();
                    break;
                case 1:
                    // Each message 1 adds the same handler object again, and the handler removes
                    // itself after one run.
                    registerIdleHandler();
                    break;
            }
        }
    }


    private IdleUploadHandler idleHandler = new IdleUploadHandler();

    final class IdleUploadHandler implements MessageQueue.IdleHandler {
        IdleUploadHandler() {
        }

        @Override
        public boolean queueIdle() {
            AdLog.logDebugAlways("MonitorLogger:", "idle");
            idle = true;
            // Returning false removes this handler from the queue after this call, so idle is set
            // once per registration.
            return false;
        }
    }

    //监播上报
    public void sendMonitorEvent(String url) {
        // Runs on the worker thread after each successful request, so the UT events for monitor
        // results are sent from that thread.
        AdEventLogger.MonitorOkEvent monitorOkEvent = eventLogger.createMonitorOkEvent(url);
        //提交监播上报日志
        eventLogger.commitEvent(monitorOkEvent);
    }
}
