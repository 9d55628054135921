/*
 * Runs memory and storage scans, and a matching release step, on background threads and reports
 * through three listener interfaces. doSanMemory fills taskMemoryLists and pkgNamelist from the
 * running processes. doScanCacheTask and doScanFiles fill cacheLists, apkLists and appLists from
 * external storage. doRelease then kills the recorded background processes, replays the memory
 * figures and deletes the collected entries, so what it does depends on which scans ran before it
 * on the same instance. doBreak stops the loops at their next check, and onDispose clears the
 * lists and drops the shared instance.
 */
package com.norsavan.rubbish.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;

import com.norsavan.rubbish.SecondAct;
import com.norsavan.rubbish.bean.FileBean;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TaskUtils {
    /**
     * Shared instance, created lazily by getInstance and set back to null by onDispose.
     */
    private static TaskUtils instance = null;
    /**
     * Process names recorded by getTaskMemory and read by dokillMemTask; onDispose leaves this
     * list alone.
     */
    private ArrayList<String> pkgNamelist = new ArrayList<String>();
    /**
     * Private dirty memory per measured process in MB; summed by getTaskMemory() and replayed to
     * onMemory by doRelease.
     */
    private ArrayList<Float> taskMemoryLists;
    /**
     * Entries found by the scans and deleted by doRelease; each holds the File, its canonical path
     * and its length in bytes.
     */
    private ArrayList<FileBean> cacheLists;
    private ArrayList<FileBean> apkLists;
    private ArrayList<FileBean> appLists;

    /**
     * Selects which recursive walk doScanFiles runs: .apk files, or loose files with cache-like
     * names.
     */
    public enum FileParse {
        apk,
        app,
    }

    /**
     * Set only by doBreak and never reset on this instance. Only a fresh instance, created after
     * onDispose, starts out unbroken. Volatile, so the worker loops see it at once.
     */
    private volatile boolean isBreak = false;

    public TaskUtils() {
        initData();
    }

    /**
     * Creation happens under a lock on the class, so two threads cannot each build an instance.
     */
    public static TaskUtils getInstance() {
        synchronized (TaskUtils.class) {
            if (null == instance) {
                instance = new TaskUtils();
            }
        }
        return instance;
    }

    /**
     * Every list except pkgNamelist starts empty here; after onDispose nulls them, each scan
     * recreates the list it needs.
     */
    private void initData() {
        taskMemoryLists = new ArrayList<Float>();
        cacheLists = new ArrayList<FileBean>();
        apkLists = new ArrayList<FileBean>();
        appLists = new ArrayList<FileBean>();
    }

    /**
     * 扫描内存，计算内存 <br>
     */
    public void doSanMemory(final SearchMemoryListener listener) {
        // Callbacks arrive on this worker thread, not on the caller's thread; onSearchEnd follows
        // once the process loop has finished or broken off.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getTaskMemory(listener);
                if (listener != null) {
                    listener.onSearchEnd();
                }
            }
        }).start();
    }

    private ArrayList<FileBean> getComDir() {
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Top-level directories of external storage whose names contain "com.".
        return getDirs(dirPath, "com.");
    }

    /**
     * Lists only the direct subdirectories of dirPath whose name contains parse anywhere, not just
     * as a prefix. Files are skipped, and a missing or unreadable dirPath gives an empty list. The
     * recorded length is the directory's own File.length(), not the size of its contents.
     */
    private ArrayList<FileBean> getDirs(String dirPath, String parse) {
        ArrayList<FileBean> list = new ArrayList<>();
        File file = new File(dirPath);
        File[] files = file.listFiles();
        if (files == null) return list;
        for (File f : files) {
            if (isBreak) break;
            if (!f.isDirectory()) continue;
            String dirName = f.getName();
            if (dirName.contains(parse)) {
                FileBean bean = new FileBean();
                bean.setFileLength(f.length());
                bean.setPath(FileHelper.getFilePath(f));
                bean.setFile(f);
                list.add(bean);
            }
        }
        return list;
    }

    private ArrayList<FileBean> getAndComDir() {
        // App data folders under Android/data; together with getComDir these are the roots
        // searched for "cache" subfolders.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data";
        return getDirs(path, "com.");
    }

    /**
     * 扫描缓存 <br>
     */
    public void doScanCacheTask(final SearchFileListener listener, final long delayTime) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A delay of 0 starts at once; an interrupt during the sleep only ends the wait
                // early.
                if (delayTime != 0) {
                    try {
                        Thread.sleep(delayTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (listener != null) {
                    listener.onStart();
                }
                // SD卡是否存在
                if (SDPATH.sdcardExit) {
                    // When sdcardExit is false nothing is scanned, but onStart and onEnd still
                    // fire and cacheLists keeps its previous contents.
                    ArrayList<FileBean> list1 = getAndComDir();
                    ArrayList<FileBean> list2 = getComDir();
                    ArrayList<FileBean> list = new ArrayList<FileBean>();
                    list.addAll(list1);
                    list.addAll(list2);
                    // Rebuilt on each scan so that repeated scans do not pile up duplicates; the
                    // list is null after onDispose.
                    if (cacheLists == null) {
                        cacheLists = new ArrayList<>();
                    } else {
                        cacheLists.clear();
                    }
                    for (FileBean bean : list) {
                        String name = bean.getPath();
                        // Any root whose path contains this marker is skipped as a whole.
                        if (name.contains("com.dalvino")) continue;
                        File root = bean.getFile();
                        // Only the direct children of each root are checked, and a root that
                        // cannot be listed is skipped.
                        File[] fs = root.listFiles();
                        if (fs == null) continue;

                        for (File f : fs) {
                            // Breaks only the inner loop; the outer loop still lists each
                            // remaining root but adds nothing more.
                            if (isBreak) break;
                            // The entry added is the app's "cache" directory, with the size of
                            // all it holds. The 30 ms pause paces the progress callbacks.
                            if (f.getName().equals("cache")) {
                                FileBean cache = new FileBean();
                                cache.setFileLength(FileHelper.getFileSize(f));
                                cache.setPath(FileHelper.getFilePath(f));
                                cache.setFile(f);
                                cacheLists.add(cache);
                                if (listener != null) {
                                    // onProgress gets this one entry's byte count, not a running
                                    // total.
                                    listener.onProgress(cache.getFileLength());
                                }
                                try {
                                    Thread.sleep(30);
                                } catch (InterruptedException e) {
                                }
                            }
                        }
                    }

                }
                if (listener != null) {
                    listener.onEnd();
                }
            }
        }).start();
    }

    /**
     * 扫描apk/app缓存 <br>
     */
    public void doScanFiles(final SearchFileListener listener, final FileParse parse, final long delayTime) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (delayTime != 0) {
                    try {
                        Thread.sleep(delayTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (listener != null) {
                    listener.onStart();
                }
                // SD卡是否存在
                if (SDPATH.sdcardExit) {
                    // Scans start at the external storage root and recurse through the whole tree.
                    File dir = Environment.getExternalStorageDirectory();
                    switch (parse) {
                        case apk:
                            // Only the list for the chosen kind is reset; the other kind keeps its
                            // last results, which doRelease also deletes.
                            if (apkLists == null) {
                                apkLists = new ArrayList<>();
                            } else {
                                apkLists.clear();
                            }
                            scanAllApkFiles(dir, apkLists, listener);
                            break;
                        case app:
                            if (appLists == null) {
                                appLists = new ArrayList<>();
                            } else {
                                appLists.clear();
                            }
                            scanAllAppFile(dir, appLists, listener);
                            break;
                    }
                }
                if (listener != null) {
                    listener.onEnd();
                }
            }
        }).start();
    }

    /**
     * 释放内存 <br>
     */
    public void doRelease(final ReleaseListener listener, final long delayTime) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Unlike the scan methods, this also skips the sleep for negative delays.
                if (delayTime > 0) {
                    try {
                        Thread.sleep(delayTime);
                    } catch (InterruptedException ex) {
                    }
                }
                if (listener != null) {
                    listener.onStart();
                }
                // Kills first, using names from the last memory scan; if no scan has run,
                // pkgNamelist is empty and nothing is killed.
                dokillMemTask();
                if (taskMemoryLists != null) {
                    try {
                        // Each stored figure goes to onMemory with a random 0 to 199 ms pause
                        // between figures. A break here returns from run(), so no files are
                        // deleted and onEnd is not called.
                        for (Float f : taskMemoryLists) {
                            Log.d("TaskUtils", "f.floatValue():--------" + f.floatValue());
                            if (isBreak) return;
                            if (listener != null) {
                                listener.onMemory(f);
                            }
                            try {
                                Thread.sleep(new Random().nextInt(200));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Deletes cache, then apk, then app entries, each list in the order the entries
                // were found; a list nulled by onDispose is skipped.
                delAllFile(cacheLists, listener);
                delAllFile(apkLists, listener);
                delAllFile(appLists, listener);

                if (listener != null) {
                    listener.onEnd();
                }
            }
        }).start();
    }

    /**
     * 删除文件 <br>
     */
    public void delAllFile(List<FileBean> list, ReleaseListener listener) {
        if (list == null) return;
        try {
            // Each existing entry is deleted recursively, and onProgress gets that entry's
            // recorded length only when the top-level delete succeeds. Entries already gone are
            // skipped with no callback. A break returns at once, and any exception ends the loop
            // for this list.
            for (FileBean bean : list) {
                File file = bean.getFile();
                if (file.exists()) { // 文件存在
                    if (isBreak) {// 已中断
                        return;
                    } else if (FileHelper.deleteFile(file)) {
                        if (listener != null) {
                            listener.onProgress(bean.getFileLength());
                        }
                        try {
                            Thread.sleep(50L);
                        } catch (InterruptedException ex) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 扫描apk文件 <br>
     */
    private void scanAllApkFiles(File file, List<FileBean> list, SearchFileListener listener) {
        // Depth-first walk with a 10 ms pause per directory visited; a break takes effect only
        // after the current child returns.
        if (file.isDirectory()) { // 为目录
            try {
                Thread.sleep(10L);
            } catch (InterruptedException ex) {
            }

            File[] files = file.listFiles();
            if (files == null) return;
            for (File f : files) {
                if (isBreak) return;
                scanAllApkFiles(f, list, listener);
            }

        } else if (FileHelper.isApkFile(file)) {
            // Any non-directory whose name ends in .apk, in any letter case, is recorded and
            // reported by its length.
            FileBean bean = new FileBean();
            bean.setFileLength(file.length());
            bean.setPath(FileHelper.getFilePath(file));
            bean.setFile(file);
            list.add(bean);
            if (listener != null) {
                listener.onProgress(bean.getFileLength());
            }
            try {
                Thread.sleep(30L);
            } catch (InterruptedException ex) {
            }
        }
    }


    private void scanAllAppFile(File file, List<FileBean> sd_list, SearchFileListener listener) {
        if (file.isDirectory()) { // 为目录
            try {
                Thread.sleep(10L);
            } catch (InterruptedException ex) {
            }

            File[] files = file.listFiles();
            if (files == null) return;
            for (File f : files) {
                if (isBreak) return;
                scanAllAppFile(f, sd_list, listener);
            }
        } else {
            String name = file.getName();
            // Any file whose full path contains "com." is ignored, which also excludes everything
            // under the Android/data app folders.
            if (file.getPath().contains("com.")) return;
            // Matches exact, case-sensitive names only, so a file named "cache.txt" or "Cache" is
            // not taken.
            if (name.equals("cache") || name.equals("tmp") || name.equals("temp") ||
                    name.equals("log") || name.equals("thumbs")) {
                FileBean bean = new FileBean();
                bean.setFileLength(file.length());
                bean.setPath(FileHelper.getFilePath(file));
                bean.setFile(file);
                sd_list.add(bean);
                if (listener != null) {
                    listener.onProgress(bean.getFileLength());
                }
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException ex) {
                }
            }

        }
    }

    /**
     * 获取内存信息 <br>
     */
    private void getTaskMemory(SearchMemoryListener listener) {
        // The memory figures and the process names are reset for each scan.
        if (taskMemoryLists == null) {
            taskMemoryLists = new ArrayList<Float>();
        } else {
            taskMemoryLists.clear();
        }
        pkgNamelist.clear();
        // Uses SecondAct.getInstance() as the Context, so that call must return a live activity
        // before a scan.
        ActivityManager am = (ActivityManager) SecondAct.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null; both lists then stay empty.
        if (processes == null) return;

        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Empty entries are skipped before the break check, so a break takes effect at the
            // next named process.
            if (info == null || info.processName == null || info.processName.length() <= 0) continue;
            if (isBreak) break;
            String pkgName = info.processName;
            // Processes in this exclusion set are neither measured nor recorded for killing; all
            // comparisons are exact except the one prefix check.
            if ("system".equals(pkgName)
                    || "android.process.media".equals(pkgName)
                    || "android.process.acore".equals(pkgName)
                    || "com.android.phone".equals(pkgName)
                    || "com.norsavan".equals(pkgName)
                    || "com.tongji.cleaning".equals(pkgName)
                    || pkgName.startsWith("com.lefter")) {
                continue;
            }
            try {
                // The name is recorded before measuring, so a process whose memory lookup throws
                // is still a kill candidate but has no memory figure.
                pkgNamelist.add(pkgName);
                Debug.MemoryInfo[] memoryInfos = am.getProcessMemoryInfo(new int[]{info.pid});
                // getTotalPrivateDirty is in KB, so 51200 KB becomes 50.0 MB.
                float temp = memoryInfos[0].getTotalPrivateDirty() / 1024.0f;
                if (memoryInfos[0] != null) {
                    taskMemoryLists.add(temp);
                    if (listener != null) {
                        listener.onProgerss(temp);
                    }
                    // Any exception, including an interrupt of this pause, is dropped for that
                    // process and the loop moves on.
                    Thread.sleep(20L);
                }
            } catch (InterruptedException ex1) {
            } catch (Exception e) {
            }
        }

    }


    /**
     * 杀后台任务 <br>
     */
    private void dokillMemTask() {
        ActivityManager am = (ActivityManager) SecondAct.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        if (pkgNamelist == null || pkgNamelist.size() <= 0) return;
        for (int i = 0; i < pkgNamelist.size(); i++) {
            if (isBreak) break;
            boolean isuser = true;
            String packageName = pkgNamelist.get(i);
            if (packageName == null) continue;
            // Only names that resolve through PackageManager reach the kill; a name that throws
            // here, such as a process name that is not a package, is skipped.
            try {
                ApplicationInfo applicationInfo = SecondAct.getInstance()
                        .getPackageManager()
                        .getPackageInfo(packageName, 0).applicationInfo;
                // FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP marks a preinstalled app, and either flag
                // keeps the package alive.
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    isuser = false;
                } else if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    isuser = false;
                }
            } catch (Exception e) {
                continue;
            }

            // A second exclusion set that differs in part from the scan's; one entry is matched
            // with contains, so any name holding it is spared.
            if ("com.norsavan".equals(packageName)
                    || "com.hiveview.tv".equals(packageName)
                    || "com.hiveview.appstore".equals(packageName)
                    || "com.yijianjiasu".equals(packageName)
                    || "system".equals(packageName)
                    || "android.process.media".equals(packageName)
                    || packageName.contains("com.dalsaria.tvlauncher")
                    || !isuser)
                continue;
            Log.d("TaskUtils", "packageName---" + packageName);
            // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission and only ends
            // processes the system deems killable.
            am.killBackgroundProcesses(packageName);
        }
    }


    /**
     * Clears and nulls the four lists and drops the shared instance, so the next getInstance
     * builds a fresh, unbroken one. pkgNamelist is left as it is. Worker threads that still hold
     * this instance keep running on it.
     */
    public void onDispose() {
        if (taskMemoryLists != null) {
            taskMemoryLists.clear();
            taskMemoryLists = null;
        }

        if (cacheLists != null) {
            cacheLists.clear();
            cacheLists = null;
        }

        if (appLists != null) {
            appLists.clear();
            appLists = null;
        }

        if (apkLists != null) {
            apkLists.clear();
            apkLists = null;
        }

        instance = null;
    }

    /**
     * Loops notice the flag only at their next check, so a sleep or a file operation already under
     * way finishes first.
     */
    public void doBreak() {
        this.isBreak = true;
    }


    /**
     * Sums the recorded byte lengths and converts them to MB; with no scan run, or after
     * onDispose, the result is 0.
     */
    public float getCache() {
        long size = 0;
        if (cacheLists != null) {
            for (int i = 0; i < TaskUtils.getInstance().cacheLists.size(); i++) {
                size += TaskUtils.getInstance().cacheLists.get(i).getFileLength();
            }
        }
        return Float.valueOf(bytes2mb(size));
    }

    public float getApk() {
        long size = 0;
        if (apkLists != null) {
            for (int i = 0; i < TaskUtils.getInstance().apkLists.size(); i++) {
                size += TaskUtils.getInstance().apkLists.get(i).getFileLength();
            }
        }
        return Float.valueOf(bytes2mb(size));
    }

    public float getApp() {
        long size = 0;
        if (appLists != null) {
            for (int i = 0; i < TaskUtils.getInstance().appLists.size(); i++) {
                size += TaskUtils.getInstance().appLists.get(i).getFileLength();

            }
        }
        return Float.valueOf(bytes2mb(size));
    }

    /**
     * 获取被用内存信息 <br>
     */
    public float getTaskMemory() {
        // Total in MB of the last memory scan's figures; 0 before any scan or after onDispose.
        float s = 0;
        if (taskMemoryLists != null) {
            for (int i = 0; i < taskMemoryLists.size(); i++) {
                s += taskMemoryLists.get(i).floatValue();
            }
        }
        return s;
    }


    /**
     * bytes转MB <br>
     */
    private String bytes2mb(long bytes) {
        // Divides by 1,048,576 to two decimals, rounding up, so 1 byte gives 0.01 and 1,572,864
        // bytes gives 1.5; callers parse the String back to a float.
        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        return returnValue + "";
    }


    /**
     * Callbacks for doRelease, all on its worker thread: onMemory once per stored figure, and
     * onProgress once per deleted entry with that entry's bytes.
     */
    public interface ReleaseListener {
        public void onMemory(float memory);

        public void onProgress(long size);

        public void onStart();

        public void onEnd();
    }

    /**
     * onProgerss gets each process's MB figure as it is measured, and onSearchEnd comes after the
     * process loop.
     */
    public interface SearchMemoryListener {
        public void onProgerss(float memory);

        public void onSearchEnd();
    }

    /**
     * onStart and onEnd bracket each scan even when sdcardExit is false; onProgress reports one
     * entry's bytes at a time.
     */
    public interface SearchFileListener {
        public void onProgress(long size);

        public void onStart();

        public void onEnd();
    }
}
