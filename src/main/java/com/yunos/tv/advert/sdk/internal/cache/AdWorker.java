/*
 * Provides one process-wide pair of background executors: a single-thread scheduled pool for
 * delayed work, and a HandlerThread whose looper runs posted commands one at a time. getInstance
 * creates both on first use. post routes a Runnable through WorkerHandler as a message with what
 * 1, and schedule hands tasks to the pool.
 */
package com.yunos.tv.advert.sdk.internal.cache;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.yunos.tv.advert.sdk.log.AdLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 工作线程
 *
 */
public class AdWorker {

    /**
     * 实例
     */
    private static AdWorker instance = null;

    /**
     * 单一实例锁
     */
    private static Object lock = new Object();

    private ScheduledExecutorService scheduler = null;

    /**
     * 以handler的方式执行的同步任务使用handlerThread
     */
    private HandlerThread handlerThread = null;

    private Handler handler = null;

    /**
     * Runs the Runnable carried in msg.obj for what 1; other what values and non-Runnable objects
     * are ignored.
     */
    class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            AdLog.logDebug("AdWorkers:", "handleMessage " + msg.what);

            Runnable task = null;
            Object obj = msg.obj;
            if (obj != null && obj instanceof Runnable) {
                task = (Runnable) obj;
            }

            switch (msg.what) {
            case 1:
                if (task != null) {
                    task.run();
                }
                break;
            }
        }
    }

    private AdWorker() {
        // The pool keeps one core thread; the counter names threads AdWorker #1, #2 and so on if
        // the pool creates another.
        scheduler = Executors.newScheduledThreadPool(1, new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
                return new Thread(r, "AdWorker #" + counter.getAndIncrement());
            }
        });

        handlerThread = new HandlerThread("adworker");
        handlerThread.start();
        // start() must come first, because getLooper waits for the started thread's looper.
        handler = new WorkerHandler(handlerThread.getLooper());
    }

    public static synchronized AdWorker getInstance() {
        if (instance != null) {
            return instance;
        } else {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AdWorker();
                }
            }

            return instance;
        }
    }

    /**
     * 执行
     *
     * @param command
     */
    public void post(Runnable command) {
        // At most one command waits in the queue: while a what-1 message is pending, a new command
        // is dropped rather than queued. A command that is already running does not block a new
        // post.
        if (handler.hasMessages(1)) {
            AdLog.logDebug("AdWorkers:", "omit submit");
        } else {
            handler.sendMessage(handler.obtainMessage(1, command));
        }
    }

    /**
     * 延时执行
     *
     * @param command
     * @param delay
     * @param unit
     */
    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        return scheduler.schedule(command, delay, unit);
    }

}
